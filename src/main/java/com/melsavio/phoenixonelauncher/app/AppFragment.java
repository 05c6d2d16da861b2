/*
 * Shows the launcher's installed apps in a six-column grid and opens a long-press overlay menu for
 * each item. onCreateView builds the adapter, sizes the grid and registers a listener with
 * AppDataManager; onDestroyView unregisters it. A long press calls longClickApp, which lays a
 * dimmed FrameLayout over the fragment container with a lifted snapshot of the icon and a menu
 * column offering move-to-top, move-to-game-list and uninstall. A chosen entry stores its action
 * in moveType and clicks the overlay, whose close animation performs that action when it ends.
 * When the manager reports the changed list, onAppChange reads moveType to place focus and then
 * resets it to 0.
 */
package com.melsavio.phoenixonelauncher.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.adapter.BaseAdapter;
import com.melsavio.phoenixonelauncher.common.FragmentWithLog;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.common.RotateXAnimation;
import com.melsavio.phoenixonelauncher.home.helper.HomeRecentHelper;
import com.melsavio.phoenixonelauncher.model.AppModel;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;
import com.melsavio.phoenixonelauncher.utils.PackageUtils;

import java.util.List;

import timber.log.Timber;

public class AppFragment extends FragmentWithLog {
    private final static String TAG = "AppFragment";
    private RecyclerView mAppContainer;
    private View mEmptyView;
    private AppListAdapter mAppListAdapter;
    /**
     * Duration in milliseconds of the open and close animations; hideAnim runs 200 ms shorter.
     */
    private static final long ANIM_DURATION = 500;
    /**
     * Grid index of the item moved to the game list or uninstalled. It is set when the close
     * animation ends, and onAppChange reads it to put focus back near the same slot.
     */
    private int mTempPosition;
    /**
     * Root of the long-press overlay. While it is non-null and attached, a menu is open, and
     * longClickApp removes it instead of building a new one.
     */
    private FrameLayout mWindowLayout;
    /**
     * Only app-list changes are handled; game-list changes are ignored here.
     */
    private AppGameChangeListener mAppGameChangeListener = new AppGameChangeListener() {

        @Override
        public void onGameChange(List<AppModel> gameList) {

        }

        @Override
        public void onAppChange(List<AppModel> appList) {
            // The list is applied only after onCreateView has created the adapter.
            if (mAppListAdapter != null) {
                // An empty list is logged with a stack trace but still applied, so setAppModels
                // shows the empty view.
                if (appList == null || appList.size() == 0) {
                    LogUtils.e(TAG, "appList is null; " + Log.getStackTraceString(new Throwable()));
                }
                setAppModels(appList);
                mAppListAdapter.notifyDataSetChanged();
            }
            // moveType 1 means the item was moved to the top. The grid scrolls to index 0 and
            // focuses it in a runnable posted 1 ms later, so the view for index 0 exists by the
            // time it is looked up. moveType is then reset so later refreshes leave focus alone.
            if (moveType == 1) {
                mAppContainer.scrollToPosition(0);
                mAppContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAppContainer.getLayoutManager().findViewByPosition(0).requestFocus();
                    }
                }, 1);
                moveType = 0;
            } else if (moveType == 2) {
                mAppContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int size = mAppListAdapter.getItemCount();
                        if (size > 0) {
                            if (size > mTempPosition) {
                                mAppContainer.getLayoutManager().findViewByPosition(mTempPosition).requestFocus();
                            } else {
                                mAppContainer.getLayoutManager().findViewByPosition(size - 1).requestFocus();
                            }
                        }
                    }
                }, 1);
                moveType = 0;
            } else if (moveType == 3) {
                mAppContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int size = mAppListAdapter.getItemCount();
                        if (size > 0) {
                            if (size > mTempPosition) {
                                mAppContainer.getLayoutManager().findViewByPosition(mTempPosition).requestFocus();
                            } else {
                                mAppContainer.getLayoutManager().findViewByPosition(size - 1).requestFocus();
                            }
                        }
                    }
                }, 1);
                moveType = 0;
            }

        }
    };

    /**
     * Runs on every bind and replaces the item's click and long-click listeners. The handlers
     * capture the position from that bind and read the adapter's current model at that index when
     * they fire.
     */
    private BaseAdapter.AdapterListener mAdapterListener = new BaseAdapter.AdapterListener() {

        @Override
        public void onBind(final RecyclerView.ViewHolder viewHolder, final int position) {
            View focusView = viewHolder.itemView;
            focusView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtils.d("longClick1");
                    longClickApp(viewHolder.itemView, position);
                    return true;
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppModel appMode = mAppListAdapter.getAppModels().get(position);
                    launchApp(appMode.packageName, appMode.activityName);
                }
            });
        }
    };
    /**
     * Pending overlay action: 0 none or cancel, 1 move to top, 2 move to game list, 3 uninstall.
     * The menu key handlers set it before closing the overlay; the close-animation end and
     * onAppChange read it.
     */
    private int moveType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.tag("fragment_lifecircle").d("onCreateView--" + toString());
        View root = inflater.inflate(R.layout.fragment_app, container, false);
        mAppContainer = root.findViewById(R.id.app_container);
        mEmptyView = root.findViewById(R.id.app_empty);
        // setAppModels runs before setAdapter, so the first list needs no notifyDataSetChanged.
        mAppListAdapter = new AppListAdapter(getActivity());
        setAppModels(initAppList());
        mAppListAdapter.setAdapterListener(mAdapterListener);
        mAppContainer.setAdapter(mAppListAdapter);
        int width;
        // Before layout the container's width can still be 0. In that case the display width minus
        // 72 dp is used.
        if (container != null && container.getWidth() != 0) {
            width = container.getWidth();
        } else {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            width = wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(getActivity(), 72);
        }
        int intervalSize = getResources().getDimensionPixelSize(R.dimen.app_list_item_interval_size);
        int appIconSize = getResources().getDimensionPixelSize(R.dimen.app_list_item_appsize);
        // The grid always has six columns. The space left after six icons is split into seven
        // intervals, and half an interval pads each side. Example: width 1848 and icon 240 give
        // (1848 - 1440) / 7 = 58, so the padding is 29 on each side.
        int count = 6;
        if (count == 0)
            count = 1;
        else
            intervalSize = (width - count * appIconSize) / 7;

        mAppContainer.setPadding(intervalSize / 2, mAppContainer.getPaddingTop(), intervalSize / 2, mAppContainer.getPaddingBottom());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), count, GridLayoutManager.VERTICAL, false);
        mAppContainer.setLayoutManager(gridLayoutManager);
        // Registered here and removed in onDestroyView, so the manager only calls back while this
        // view exists.
        AppDataManager.getInstance().addAppGameChangeListener(mAppGameChangeListener);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e("onDestroyView");
        AppDataManager.getInstance().removeAppGameChangeListener(mAppGameChangeListener);
    }

    /**
     * Toggles the overlay. If one is attached it is removed at once without animation. Otherwise
     * the dim layer, icon snapshot, menu and their animations are built, and the overlay's click
     * handler becomes the only way to close it and run the chosen action.
     */
    private void longClickApp(final View baseView, final int position) {
        final AppModel model = mAppListAdapter.getAppModels().get(position);
        if (mWindowLayout != null && mWindowLayout.getParent() != null) {
            if (mWindowLayout.getParent() != null)
                ((ViewGroup) (mWindowLayout.getParent())).removeView(mWindowLayout);
            mWindowLayout = null;
        } else {
            // Clears any earlier choice so the new menu starts with no action.
            moveType = 0;
            final ViewGroup mainLayout = getActivity().findViewById(R.id.fragmentContainer);
            // 此处初始化的view为了显示遮罩的半透明
            mWindowLayout = new FrameLayout(getActivity());
            // Being clickable stops touches from reaching the grid underneath. Its click listener
            // is also the close path that every menu entry triggers through callOnClick.
            mWindowLayout.setClickable(true);
            mainLayout.addView(mWindowLayout);

            // 覆盖在最上层的view 用于显示半透明的背景
            final View backgroundView = new View(getActivity());
            backgroundView.setBackgroundColor(0xcc000000);
            mWindowLayout.addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The real item is hidden while its snapshot floats above it. The close animation
            // makes it visible again.
            baseView.setVisibility(View.INVISIBLE);
            View iconView = baseView.findViewById(R.id.app_item_icon);
            // The size is multiplied by the item's current scale, so the snapshot matches the item
            // as it is drawn, for example while it is enlarged by focus.
            int iconWidth = (int) (iconView.getWidth() * baseView.getScaleX());
            int iconHeight = (int) (iconView.getHeight() * baseView.getScaleY());

            // 图标所在的坐标
            int x = 0, y = 0;
            int[] location = new int[2];
            // The window coordinates of the icon minus those of mainLayout give the icon's offset
            // inside mainLayout, which the overlay margins use.
            iconView.getLocationInWindow(location);
            x = location[0];
            y = location[1];
            mainLayout.getLocationInWindow(location);
            x -= location[0];
            y -= location[1];

            // The old cache is destroyed before the cache is enabled, so the bitmap is taken from
            // the icon's current drawing.
            iconView.destroyDrawingCache();
            iconView.setDrawingCacheEnabled(true);
            ImageView shadowImgView = new ImageView(getActivity());
            Bitmap bm = Bitmap.createBitmap(iconView.getDrawingCache());
            shadowImgView.setImageBitmap(bm);
            int shadowPadding = getResources().getDimensionPixelSize(R.dimen.shadow_padding);
            // The frame is shadowPadding larger on every side and shifted up and left by the same
            // amount, so the icon stays over the original. Example: a 100x100 icon at (200, 300)
            // with padding 10 gives a 120x120 frame at (190, 290).
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconWidth + shadowPadding * 2, iconHeight + shadowPadding * 2);
            params.leftMargin = x - shadowPadding;
            params.topMargin = y - shadowPadding;
            // 备份的下图标
            final FrameLayout shadowLayout = new FrameLayout(getActivity());
            shadowLayout.setBackgroundResource(R.drawable.focus_highlight);
            mWindowLayout.addView(shadowLayout, params);
            shadowLayout.addView(shadowImgView);

            // 这一块儿是显示可以点击的区域
            final LinearLayout linearLayout = new LinearLayout(getActivity());
            // Each entry is 4/3 the item width, and the column is twice that, centred on the icon.
            // Example: item 150 gives 200 and a column of 400; an icon of 120 at x 300 gives left
            // margin 300 - (400 - 120) / 2 = 160. The top sits a quarter of the icon height below
            // the icon's top.
            final int baseViewWidth = baseView.getWidth() * 4 / 3;
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(baseViewWidth * 2, FrameLayout.LayoutParams.WRAP_CONTENT);
            params1.leftMargin = x - (baseViewWidth * 2 - iconWidth) / 2;
            params1.topMargin = y + iconHeight / 4;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            mWindowLayout.addView(linearLayout, params1);

            final TextView moveTopView = new TextView(getActivity());
            moveTopView.setId(R.id.cz_move_to_top);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(baseViewWidth, getActivity().getResources().getDimensionPixelSize(R.dimen.shadow_deal_item_height));
            moveTopView.setText("移动到顶部");
            moveTopView.setGravity(Gravity.CENTER);
            moveTopView.setTextColor(Color.WHITE);
            moveTopView.setBackgroundResource(R.drawable.app_deal_selector);
            moveTopView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
            linearLayout.addView(moveTopView, textParams);
            // 第一次显示缩放效果
            moveTopView.setScaleX(1.1f);
            moveTopView.setScaleY(1.1f);

            // Consumes key-up events and left/right, so focus stays on the menu. Up cancels with
            // moveType still 0, OK sets moveType 1 before closing, and Back closes on its first
            // key-down only.
            moveTopView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean hit = false;
                    LogUtils.d("moveTopView = " + event.toString());
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                        return true;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // 取消
                        mWindowLayout.callOnClick();
                        hit = true;
                    } else if (pressKeyOk(keyCode, event)) {
                        moveType = 1;
                        mWindowLayout.callOnClick();
                        hit = true;
                    } else if(keyCode == KeyEvent.KEYCODE_BACK){
                        if(event.getAction() == KeyEvent.ACTION_DOWN &&event.getRepeatCount() == 0) {
                            mWindowLayout.callOnClick();
                        }
                        hit = true;
                    }
                    return hit;
                }
            });


            int otherListId;
            LinearLayout.LayoutParams textParams1 = new LinearLayout.LayoutParams(baseViewWidth, getActivity().getResources().getDimensionPixelSize(R.dimen.shadow_deal_item_height));
            // The negative top margin pulls each later entry up by shadowPadding, so it overlaps
            // the entry above.
            textParams1.topMargin = -shadowPadding;
            final TextView moveToGameView = new TextView(getActivity());
            moveToGameView.setId(R.id.cz_move_to_otherlist);
            moveToGameView.setText("移动到游戏频道");
            otherListId = R.id.cz_move_to_otherlist;
            moveToGameView.setGravity(Gravity.CENTER);
            moveToGameView.setTextColor(Color.WHITE);
            moveToGameView.setFocusable(true);
            moveToGameView.setBackgroundResource(R.drawable.app_deal_selector);
            moveToGameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
            linearLayout.addView(moveToGameView, textParams1);

            // OK sets moveType 2 and closes. Up closes only at position 0, where the top entry
            // cannot take focus; otherwise it returns false, so the normal focus search moves to
            // the entry above.
            moveToGameView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean hit = false;
                    LogUtils.d("moveToGameView = " + event.toString());
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                        return true;
                    if (pressKeyOk(keyCode, event)) {
                        // 移动到游戏频道
                        moveType = 2;
                        mWindowLayout.callOnClick();
                        hit = true;
                    } else if(keyCode == KeyEvent.KEYCODE_BACK){
                        if(event.getAction() == KeyEvent.ACTION_DOWN &&event.getRepeatCount() == 0) {
                            mWindowLayout.callOnClick();
                        }
                        hit = true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // 取消
                        if (position == 0) {
                            mWindowLayout.callOnClick();
                            hit = true;
                        } else
                            hit = false;
                    }
                    return hit;
                }
            });

            // An item already at index 0 cannot move to the top, so that entry is dimmed and
            // cannot take focus, and focus starts on the game-list entry.
            if (position == 0) {
                moveTopView.setAlpha(0.3f);
                moveTopView.setFocusable(false);
                moveToGameView.requestFocus();
            } else {
                moveTopView.setFocusable(true);
                moveTopView.requestFocus();
            }

            // 卸载
            final TextView uninstallView = new TextView(getActivity());
            uninstallView.setId(R.id.cz_uninstall_app);
            uninstallView.setText("卸载");
            uninstallView.setGravity(Gravity.CENTER);
            uninstallView.setTextColor(Color.WHITE);
            uninstallView.setFocusable(true);
            uninstallView.setBackgroundResource(R.drawable.app_deal_selector);
            uninstallView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
            linearLayout.addView(uninstallView, textParams1);
            // This is the last entry, so down is consumed along with left and right. OK opens the
            // confirmation dialog inside the overlay without closing the menu.
            uninstallView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean hit = false;
                    LogUtils.d("uninstallView = " + event.toString());
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                        return true;
                    if (pressKeyOk(keyCode, event)) {
                        // 弹出卸载确认窗口
                        getUninstallWindow(getActivity(), mWindowLayout, model.drawbleIcon, model.showName);
                        hit = true;
                    } else if(keyCode == KeyEvent.KEYCODE_BACK){
                        if(event.getAction() == KeyEvent.ACTION_DOWN &&event.getRepeatCount() == 0) {
                            mWindowLayout.callOnClick();
                        }
                        hit = true;
                    }
                    return hit;
                }
            });

            // Explicit IDs keep D-pad moves between these entries inside the menu column.
            moveTopView.setNextFocusDownId(otherListId);
            moveToGameView.setNextFocusDownId(uninstallView.getId());
            moveToGameView.setNextFocusUpId(moveTopView.getId());
            uninstallView.setNextFocusDownId(otherListId);

            // Enlarges the newly focused view to 1.1 and resets the old one to 1.0. When focus
            // lands on something other than a TextView, the listener removes itself, but it still
            // scales that last change.
            ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    LogUtils.d("oldFocus = " + oldFocus + ";  newFocus = " + newFocus);
                    // 当控件从一个焦点转到另一个焦点的过程中，旧的不在viewTree中
                    if (oldFocus == null || newFocus == null)
                        return;
                    if (!(newFocus instanceof TextView)) {
                        // 焦点离开弹出菜单后不再监听
                        linearLayout.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
                    }
                    newFocus.setScaleX(1.1f);
                    newFocus.setScaleY(1.1f);
                    oldFocus.setScaleX(1f);
                    oldFocus.setScaleY(1f);
                }
            };
            linearLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(
                    focusChangeListener);
            // The menu fades in and slides up while the snapshot tilts and rises.
            showAnim(linearLayout, iconHeight);

            // The snapshot tilts from 0 to 60 and rises by 9/10 of the icon height, for example
            // 108 px for a 120 px icon. fillAfter holds that lifted pose until the close handler
            // clears it.
            RotateXAnimation animation = new RotateXAnimation(0, 60);
            Animation inFromTop = new TranslateAnimation(0, 0, 0, -iconHeight * 9f / 10f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(animation);
            animationSet.addAnimation(inFromTop);
            animationSet.setRepeatCount(0);
            animationSet.setFillAfter(true);
            animationSet.setDuration(ANIM_DURATION);
            shadowLayout.startAnimation(animationSet);

            // Closes the overlay and runs the action in moveType. The metro cursor stays hidden
            // during the close, except for a move or uninstall when the grid has exactly one item.
            mWindowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (moveType == 2 || moveType == 3) {
                        if (mAppListAdapter.getItemCount() == 1) {
                            FocusHighlightHelper.hideMetroCursorView = false;
                        } else {
                            FocusHighlightHelper.hideMetroCursorView = true;
                        }
                    } else
                        FocusHighlightHelper.hideMetroCursorView = true;

                    // Every key listener and this click listener are detached first, so keys
                    // pressed during the close animation cannot start a second close or another
                    // action.
                    linearLayout.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);

                    moveTopView.setOnKeyListener(null);
                    moveToGameView.setOnKeyListener(null);
                    uninstallView.setOnKeyListener(null);
                    mWindowLayout.setOnClickListener(null);
                    hideAnim(linearLayout, iconHeight);
                    // clearAnimation drops the held lifted pose before the reverse animation
                    // brings the snapshot from 60 back to 0 and from the raised offset back down.
                    shadowLayout.clearAnimation();
                    RotateXAnimation animation = new RotateXAnimation(60, 0);
                    Animation inFromTop = new TranslateAnimation(0, 0, -iconHeight * 9f / 10f, 0);
                    inFromTop.setDuration(ANIM_DURATION);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(animation);
                    animationSet.addAnimation(inFromTop);
                    animationSet.setRepeatCount(0);
                    animationSet.setFillAfter(true);
                    animationSet.setDuration(ANIM_DURATION);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The item is made visible but transparent, so it stays unseen until
                            // the snapshot lands on it.
                            baseView.setAlpha(0);
                            baseView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The action runs only after the overlay is removed and the item
                            // restored, so the list change that follows reaches onAppChange
                            // without an overlay in the way.
                            if (v.getParent() != null)
                                ((ViewGroup) v.getParent()).removeView(v);
                            mWindowLayout = null;
                            baseView.setVisibility(View.VISIBLE);
                            baseView.setAlpha(1f);
                            if (moveType == 1) {
                                // 移动到顶部
                                AppDataManager.getInstance().appMoveToTop(getActivity(), model.id);
                            } else if (moveType == 2) {
                                // 移动到游戏频道
                                mTempPosition = position;
                                AppDataManager.getInstance().moveToGameList(getActivity(), model.packageName);
                                // 更新最近应用delete
                                HomeRecentHelper.deleteRecentData(getActivity(), model.packageName);
                            } else if (moveType == 3) {
                                // 卸载
                                LogUtils.d("uninstall moveType 3");
                                mTempPosition = position;
                                // On failure the item keeps its place, so it is refocused and
                                // moveType is reset, which stops a later refresh from moving
                                // focus. On success the package leaves the recent list, and
                                // onAppChange refocuses with moveType 3.
                                PackageUtils.uninstallPackage(getActivity(), model.packageName, new PackageUtils.UninstallCallBack() {
                                    @Override
                                    public void onSuccess(boolean isSuccess) {
                                        if (!isSuccess) {
                                            mAppContainer.getLayoutManager().findViewByPosition(mTempPosition).requestFocus();
                                            moveType = 0;
                                        } else {
                                            // 更新最近应用delete
                                            HomeRecentHelper.deleteRecentData(getActivity(), model.packageName);
                                        }
                                    }
                                });
                            } else {
                                // A cancel returns focus to the item that was long-pressed.
                                baseView.requestFocus();
                            }
                            // The cursor is shown again at the end of every close.
                            FocusHighlightHelper.hideMetroCursorView = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    shadowLayout.startAnimation(animationSet);

                    // The dim layer fades out in 300 ms, faster than the 500 ms snapshot
                    // animation.
                    AlphaAnimation backgroundAnim = new AlphaAnimation(1f, 0f);
                    backgroundAnim.setDuration(300);
                    backgroundAnim.setFillAfter(true);
                    backgroundView.startAnimation(backgroundAnim);
                }
            });

            // The dim layer fades in over the same duration as the menu and snapshot.
            AlphaAnimation backgroundAnim = new AlphaAnimation(0f, 1f);
            backgroundAnim.setDuration(ANIM_DURATION);
            backgroundAnim.setFillAfter(true);
            backgroundView.startAnimation(backgroundAnim);
        }
    }

    /**
     * Fades the view in while moving it up from a third of the icon height below. fillAfter keeps
     * the end state.
     */
    private void showAnim(View view, int iconHeight) {
        Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        Animation inFromTop = new TranslateAnimation(0, 0, iconHeight / 3, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(inFromTop);
        animationSet.setFillAfter(true);
        animationSet.setDuration(ANIM_DURATION);
        view.startAnimation(animationSet);
    }

    /**
     * Reverses showAnim in ANIM_DURATION - 200 ms (300 ms at 500), then sets the view GONE, so the
     * hidden menu cannot take focus while the snapshot finishes.
     */
    private void hideAnim(final View view, int iconHeight) {
        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        Animation inFromTop = new TranslateAnimation(0, 0, 0, iconHeight / 3);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(inFromTop);
        animationSet.setFillAfter(true);
        animationSet.setDuration(ANIM_DURATION - 200);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animationSet);
    }


    /**
     * Starts the exact package/activity component in a new task, then records the package as
     * recently launched.
     */
    private void launchApp(String packageName, String activityName) {
        ComponentName componet = new ComponentName(packageName, activityName);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componet);
        getActivity().startActivity(intent);
        // 更新最近应用
        HomeRecentHelper.updateLaunchAppData(getActivity(), packageName);

    }

    private List<AppModel> initAppList() {
        return AppDataManager.getInstance().getAppList(getActivity(), false);
    }

    /**
     * True only for the first key-down of ENTER or DPAD_CENTER, so holding the key does not repeat
     * an action.
     */
    private boolean pressKeyOk(int keyCode, KeyEvent event) {
        return (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER));
    }

    /**
     * Builds a full-size dim layer inside baseLayout holding a centred panel with the icon, a
     * prompt, a divider and OK and cancel buttons, and focuses OK. OK removes the dialog,
     * refocuses the uninstall entry, sets moveType 3 and closes the overlay. Back on OK, or OK or
     * Back on cancel, fades the dialog out and leaves the menu open.
     */
    private View getUninstallWindow(final Context context, final ViewGroup baseLayout, Drawable icon, String title) {
        FocusHighlightHelper.hideMetroCursorView = true;
        int shadowHeight = DensityUtil.dip2px(context, 11);
        int shadowWidth = DensityUtil.dip2px(context, 5);
        final RelativeLayout allLayout = new RelativeLayout(context);
        baseLayout.addView(allLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        allLayout.setBackgroundColor(0xB3000000);
        final RelativeLayout parentLayout = new RelativeLayout(context);
        // The panel is 320 by 210 dp plus a shadow margin on both sides and below. At density 2
        // the shadows are 10 and 22 px, giving 660x442, with a 640x420 background centred at the
        // top.
        int width = DensityUtil.dip2px(context, 320) + shadowWidth * 2;
        int height = DensityUtil.dip2px(context, 210) + shadowHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        allLayout.addView(parentLayout, params);
        View bgView = new View(context);
        bgView.setBackgroundResource(R.drawable.uninstall_window_bg);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(width - shadowWidth * 2, height - shadowHeight);
        bgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parentLayout.addView(bgView, bgParams);

        ImageView iconView = new ImageView(context);
        // This ID is the anchor for the prompt's BELOW rule.
        iconView.setId(R.id.cz_uninstall_window_textview_id);
        int iconSize = DensityUtil.dip2px(context, 60);
        RelativeLayout.LayoutParams childParams = new RelativeLayout.
                LayoutParams(iconSize, iconSize);
        childParams.topMargin = DensityUtil.dip2px(context, 45);
        childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        parentLayout.addView(iconView, childParams);
        // A new drawable from the icon's constant state gives the dialog its own instance,
        // separate from the one used in the grid.
        iconView.setImageDrawable(icon.getConstantState().newDrawable());

        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        childParams = new RelativeLayout.
                LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.BELOW, R.id.cz_uninstall_window_textview_id);
        childParams.topMargin = DensityUtil.dip2px(context, 12);
        childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parentLayout.addView(textView, childParams);
        // Replaces the plain title with the prompt string formatted with the title.
        textView.setText(String.format(context.getResources().getString(R.string.whether_uninstall_app), title));
        // A 1 px divider set buttonHeight above the bottom, marking the top edge of the buttons.
        View lineView = new View(context);
        lineView.setBackgroundColor(0x4cffffff);
        childParams = new RelativeLayout.
                LayoutParams(width - shadowWidth * 2, 1);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int buttonHeight = DensityUtil.dip2px(context, 50);
        childParams.bottomMargin = buttonHeight;
        parentLayout.addView(lineView, childParams);
        // The buttons extend into the bottom shadow margin, so their height is 50 dp plus
        // shadowHeight.
        buttonHeight += shadowHeight;
        final TextView  okTextView = new TextView(context);
        okTextView.setId(R.id.cz_uninstall_ok_id);
        okTextView.setFocusable(true);
        okTextView.setTextColor(Color.WHITE);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        okTextView.setBackgroundResource(R.drawable.app_deal_selector);
        childParams = new RelativeLayout.
                LayoutParams(width / 2, buttonHeight);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        okTextView.setGravity(Gravity.CENTER);
        parentLayout.addView(okTextView, childParams);
        okTextView.setText(context.getResources().getString(R.string.ok));
        okTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean hit = false;
                LogUtils.d("uninstallView = " + event.toString());
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // Right is not consumed, so nextFocusRight moves focus to cancel.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    return true;
                if (pressKeyOk(keyCode, event)) {
                    if (allLayout != null && allLayout.getParent() != null) {
                        allLayout.clearAnimation();
                        allLayout.removeAllViews();
                        ((ViewGroup) (allLayout.getParent())).removeView(allLayout);
                    }

                    // The dialog that held focus is gone, so focus is moved to the uninstall entry
                    // before the overlay closes.
                    View focusView = mWindowLayout.findViewById(R.id.cz_uninstall_app);
                    if (focusView != null) {
                        focusView.requestFocus();
                    }

                    // Set before callOnClick because the close handler and its animation end read
                    // it.
                    moveType = 3;
                    mWindowLayout.callOnClick();
                    hit = true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back fades the dialog out over 250 ms. Removal and refocus happen in
                    // onAnimationEnd, so the menu stays open.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
                        backgroundZeroAlpha(allLayout, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                allLayout.clearAnimation();
                                if (allLayout != null && allLayout.getParent() != null) {
                                    allLayout.clearAnimation();
                                    allLayout.removeAllViews();
                                    ((ViewGroup) (allLayout.getParent())).removeView(allLayout);
                                }

                                View focusView = mWindowLayout.findViewById(R.id.cz_uninstall_app);
                                if (focusView != null) {
                                    focusView.requestFocus();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    hit = true;
                }
                return hit;
            }
        });

        final TextView cancelTextView = new TextView(context);
        cancelTextView.setId(R.id.cz_uninstall_cancel_id);
        cancelTextView.setFocusable(true);
        cancelTextView.setTextColor(Color.WHITE);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelTextView.setBackgroundResource(R.drawable.app_deal_selector);
        childParams = new RelativeLayout.
                LayoutParams(width / 2, buttonHeight);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelTextView.setGravity(Gravity.CENTER);
        parentLayout.addView(cancelTextView, childParams);
        cancelTextView.setText(context.getResources().getString(R.string.cancel));
        cancelTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean hit = false;
                LogUtils.d("uninstallView = " + event.toString());
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // Left is not consumed, so nextFocusLeft moves focus to OK. OK and Back both
                // dismiss the dialog only.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    return true;
                if (keyCode == KeyEvent.KEYCODE_BACK || pressKeyOk(keyCode, event)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
                        backgroundZeroAlpha(allLayout, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (allLayout != null && allLayout.getParent() != null) {
                                    allLayout.clearAnimation();
                                    allLayout.removeAllViews();
                                    ((ViewGroup) (allLayout.getParent())).removeView(allLayout);
                                }

                                View focusView = mWindowLayout.findViewById(R.id.cz_uninstall_app);
                                if (focusView != null) {
                                    focusView.requestFocus();
                                }

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    hit = true;
                }
                return hit;
            }
        });

        // Links left and right between the two buttons.
        okTextView.setNextFocusRightId(cancelTextView.getId());
        cancelTextView.setNextFocusLeftId(okTextView.getId());

        okTextView.requestFocus();

        return allLayout;
    }

    /**
     * Fades the view out over 250 ms. fillAfter keeps it transparent until the listener removes
     * it.
     */
    private void backgroundZeroAlpha(View backgroundView, Animation.AnimationListener listener) {
        AlphaAnimation backgroundAnim = new AlphaAnimation(1f, 0f);
        backgroundAnim.setAnimationListener(listener);
        backgroundAnim.setDuration(250);
        backgroundAnim.setFillAfter(true);
        backgroundView.startAnimation(backgroundAnim);
    }

    /**
     * Sets the adapter's list and shows the empty view when the list is null or empty. It does not
     * notify the adapter; callers do that.
     */
    private void setAppModels(List<AppModel> list) {
        if (mAppListAdapter != null) {
            mAppListAdapter.setAppModels(list);
        }
        if (list == null || list.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * When the fragment is shown again and its list is empty, the list is reloaded from
     * AppDataManager. The adapter is notified only if the reload returns items; a non-empty list
     * is left as it is.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden&& mAppListAdapter!=null) {
            List<AppModel> list =mAppListAdapter.getAppModels();
            if (list == null || list.size() == 0) {
                list = initAppList();
                if (list != null && list.size() > 0) {
                    setAppModels(list);
                    mAppListAdapter.notifyDataSetChanged();
                }
            }

        }
    }
}
