/*
 * Shows the installed games as a three-column grid and keeps it in step with AppDataManager.
 * onCreateView loads the game list, sizes the grid and registers a change listener; each later
 * list change goes through setGameModels and a redraw. A long press lays an overlay over the
 * fragment container holding a tilted snapshot of the tile and a menu with move to top, move to
 * the app channel and uninstall. The menu's key handlers record the chosen action in moveType and
 * dismiss the overlay. The dismissal animation's end calls AppDataManager, PackageUtils or
 * HomeRecentHelper for that action, and onGameChange reads moveType to decide where focus lands
 * before clearing it.
 */
package com.melsavio.phoenixonelauncher.game;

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
import com.melsavio.phoenixonelauncher.app.AppDataManager;
import com.melsavio.phoenixonelauncher.app.AppGameChangeListener;
import com.melsavio.phoenixonelauncher.common.FragmentWithLog;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.common.RotateXAnimation;
import com.melsavio.phoenixonelauncher.home.helper.HomeRecentHelper;
import com.melsavio.phoenixonelauncher.model.AppModel;
import com.melsavio.phoenixonelauncher.store.detail.StoreDetailActivity;
import com.melsavio.phoenixonelauncher.utils.DensityUtil;
import com.melsavio.phoenixonelauncher.utils.PackageUtils;
import com.melsavio.phoenixonelauncher.widget.CZBaseRecyclerView;

import java.util.List;

import timber.log.Timber;

/**
 * Owns one overlay at a time, held in mWindowLayout, plus the action state shared between the
 * overlay handlers and the list-change listener.
 */
public class GameFragment extends FragmentWithLog {

    private static final String TAG = "GameFragment";
    /**
     * Scale given to whichever overlay or dialog entry has focus, 10% larger than normal; the
     * unfocused one goes back to 1.0.
     */
    public static final float SCALE_ITEM = 1.1f;

    private GameListAdapter mGameListAdapter;
    private CZBaseRecyclerView mGameContainer;

    private View mEmptyView;
    /**
     * Root of the long-press overlay; non-null from the moment the overlay is built until its
     * close animation ends or a second long press removes it.
     */
    private FrameLayout mWindowLayout;
    /**
     * Length in milliseconds of the snapshot tilt, the menu fade-in and the scrim fade-in; the
     * menu fade-out uses 200 less and the scrim fade-out a fixed 300.
     */
    private static final long ANIM_DURATION = 500;
    /**
     * Adapter position of the tile whose menu chose "move to app channel" or "uninstall", kept so
     * focus can return to the same slot once that tile has left the list.
     */
    private int mTempPosition;

    /**
     * Only game list changes matter here; app list changes are ignored.
     */
    private AppGameChangeListener mAppGameChangeListener = new AppGameChangeListener() {
        @Override
        public void onAppChange(List<AppModel> appList) {
        }

        @Override
        public void onGameChange(List<AppModel> gameList) {
            // The data is applied only once the adapter exists, that is after onCreateView; the
            // focus handling below runs either way.
            if (mGameListAdapter != null) {
                if (gameList == null || gameList.size() == 0) {
                    LogUtils.e("GameFragment", "gameList is null; " + Log.getStackTraceString(new Throwable()));
                }
                setGameModels(gameList);
                mGameListAdapter.notifyDataSetChanged();
            }
            // moveType 1 means the tile was moved to the top, so the grid scrolls to the start and
            // focus goes to the first cell; the request is posted so the grid can lay out the new
            // data before the view is looked up.
            if (moveType == 1) {
                mGameContainer.scrollToPosition(0);
                mGameContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGameContainer.getLayoutManager().findViewByPosition(0).requestFocus();
                    }
                }, 1);
                // Cleared straight away so that later list changes, for example from other
                // screens, do not move focus again.
                moveType = 0;
            } else if (moveType == 2) {
                // moveType 2 means the tile went to the app channel. Focus goes to the same
                // position, which now holds the next game, or to the last one if the list got
                // shorter. Example: 5 games, the one at position 4 is moved, size becomes 4, 4 is
                // not less than 4, so index 3 takes focus.
                mGameContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int size = mGameListAdapter.getItemCount();
                        if (size > 0) {
                            if (size > mTempPosition) {
                                mGameContainer.getLayoutManager().findViewByPosition(mTempPosition).requestFocus();
                            } else {
                                mGameContainer.getLayoutManager().findViewByPosition(size - 1).requestFocus();
                            }
                        }
                    }
                }, 1);
                moveType = 0;
            } else if (moveType == 3) {
                // moveType 3 is the uninstall case and restores focus the same way as moveType 2;
                // nothing is focused if the list is now empty.
                mGameContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int size = mGameListAdapter.getItemCount();
                        if (size > 0) {
                            if (size > mTempPosition) {
                                mGameContainer.getLayoutManager().findViewByPosition(mTempPosition).requestFocus();
                            } else {
                                mGameContainer.getLayoutManager().findViewByPosition(size - 1).requestFocus();
                            }
                        }
                    }
                }, 1);
                moveType = 0;
            }
        }
    };

    /**
     * Fixes the click and long-press handlers of each tile as the adapter binds it.
     */
    private BaseAdapter.AdapterListener mAdapterListener = new BaseAdapter.AdapterListener() {

        @Override
        public void onBind(RecyclerView.ViewHolder viewHolder, final int position) {
            View focusView = viewHolder.itemView;
            // The long press uses the position captured at bind time, which is also the value
            // later stored in mTempPosition.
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
                    // The click reads the holder's current adapter position at click time, so it
                    // follows the item even if the list has moved since binding.
                    AppModel appMode = mGameListAdapter.getGameModels().get(viewHolder.getAdapterPosition());
                    // Packages that AppDataManager reports as games open their store detail page;
                    // any other package is launched directly through its recorded activity.
                    boolean isGame = AppDataManager.getInstance().isGamePkg(getActivity(), appMode.packageName);
                    if (isGame) {
                        StoreDetailActivity.startDetail(getActivity(), StoreDetailActivity.STORE_DETAIL_GAME, appMode.packageName, "need_cache");
                    } else {
                        launchApp(appMode.packageName, appMode.activityName, appMode.showName);
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.tag("fragment_lifecircle").d( "onCreateView--" + this.toString());
        View root = inflater.inflate(R.layout.fragment_game, container, false);

        mGameContainer = root.findViewById(R.id.game_container);
        mEmptyView = root.findViewById(R.id.game_empty);

        mGameListAdapter = new GameListAdapter(getActivity());
        // The adapter gets its data before it is attached to the grid, so no change notification
        // is needed here.
        setGameModels(initGameData());

        mGameListAdapter.setAdapterListener(mAdapterListener);
        mGameContainer.setAdapter(mGameListAdapter);

        // The grid width is the container's measured width when known, otherwise the display width
        // minus 72dp, which is used as an estimate before layout.
        int size = 0;
        int count;
        if (container != null && container.getWidth() != 0) {
            size = container.getWidth();
        } else {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            size = wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(getActivity(), 72);
        }
        int intervalSize = getResources().getDimensionPixelSize(R.dimen.game_list_item_interval_size);
        int appIconWidth = getResources().getDimensionPixelSize(R.dimen.game_list_item_app_width);

        // The column count is fixed at three, so the else branch always runs and the
        // dimension-resource spacing read above is replaced.
        count = 3;
        if (count == 0) {
            count = 1;
        } else {
            // The width left after the three icons is split into four equal gaps. Example: width
            // 1200, icon width 300, gives (1200 - 900) / 4 = 75.
            intervalSize = (size - count * appIconWidth) / 4;
        }

        // Half a gap goes on each side as padding; with 75 that is 37 px left and right, the rest
        // of the spacing coming from the item layout.
        mGameContainer.setPadding(intervalSize / 2, mGameContainer.getPaddingTop(), intervalSize / 2, mGameContainer.getPaddingBottom());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), count, GridLayoutManager.VERTICAL, false);
        mGameContainer.setLayoutManager(gridLayoutManager);
        // Registered here and removed in onDestroyView, so the listener never outlives the view
        // whose fields it touches.
        AppDataManager.getInstance().addAppGameChangeListener(mAppGameChangeListener);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppDataManager.getInstance().removeAppGameChangeListener(mAppGameChangeListener);
    }

    private List<AppModel> initGameData() {
        return AppDataManager.getInstance().getGameList(getActivity(), false);
    }

    /**
     * The overlay's chosen action: 0 none, 1 move to top, 2 move to app channel, 3 uninstall. Menu
     * key handlers and the uninstall dialog set it, the close animation acts on it, and
     * onGameChange or the uninstall failure callback clears it.
     */
    private int moveType = 0;

    /**
     * Works as a toggle: if an overlay is attached it is removed without animation, otherwise a
     * new one is built for the tile at position.
     */
    private void longClickApp(final View baseView, final int position) {
        final AppModel model = mGameListAdapter.getGameModels().get(position);
        if (mWindowLayout != null && mWindowLayout.getParent() != null) {
            if (mWindowLayout.getParent() != null) {
                ((ViewGroup) mWindowLayout.getParent()).removeView(mWindowLayout);
            }
            mWindowLayout = null;
        } else {
            // Starts at 0 so that closing the menu without picking anything only returns focus to
            // the tile.
            moveType = 0;
            int shadowPadding = getResources().getDimensionPixelSize(R.dimen.shadow_padding);

            // The overlay is added to the activity's fragment container rather than to the grid,
            // so it covers the whole area. Being clickable, it takes touches away from the list,
            // and a tap on it closes the menu through its click listener.
            final ViewGroup mainLayout = getActivity().findViewById(R.id.fragmentContainer);
            mWindowLayout = new FrameLayout(getActivity());
            mWindowLayout.setClickable(true);
            mainLayout.addView(mWindowLayout);

            final View backgroundView = new View(getActivity());
            // Translucent black scrim behind the menu; it fades in at the end of this method and
            // fades out on close.
            backgroundView.setBackgroundColor(0xcc000000);
            mWindowLayout.addView(backgroundView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // The real tile is hidden so only the snapshot shows in its place; it is made visible
            // again when the close animation starts.
            baseView.setVisibility(View.INVISIBLE);
            View iconView = baseView.findViewById(R.id.game_item_icon_layout);

            // A focused tile may be scaled, so the icon's on-screen size is its layout size times
            // the tile's scale. Example: 200 px at scale 1.1 gives 220 px.
            int iconWidth = (int) (iconView.getWidth() * baseView.getScaleX());
            int iconHeight = (int) (iconView.getHeight() * baseView.getScaleY());

            int loc[] = new int[2];
            iconView.getLocationInWindow(loc);
            int x = loc[0];
            int y = loc[1];

            // Turns window coordinates into coordinates inside the container. Example: icon at
            // (300, 400) and container at (72, 0) gives margins based on (228, 400).
            mainLayout.getLocationInWindow(loc);
            x -= loc[0];
            y -= loc[1];

            // Dropping the old cache first makes getDrawingCache render the icon as it looks now;
            // createBitmap copies it so the snapshot keeps its own bitmap.
            iconView.destroyDrawingCache();
            iconView.setDrawingCacheEnabled(true);

            ImageView shadowImgView = new ImageView(getActivity());
            Bitmap bm = Bitmap.createBitmap(iconView.getDrawingCache());
            shadowImgView.setImageBitmap(bm);

            // The snapshot frame is larger by shadowPadding on every side and shifted back by the
            // same amount, so the icon lands exactly over the hidden one with the focus highlight
            // around it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconWidth + 2 * shadowPadding, iconHeight + 2 * shadowPadding);
            params.leftMargin = x - shadowPadding;
            params.topMargin = y - shadowPadding;
            final FrameLayout shadowLayout = new FrameLayout(getActivity());
            shadowLayout.setBackgroundResource(R.drawable.focus_highlight);
            mWindowLayout.addView(shadowLayout, params);
            shadowLayout.addView(shadowImgView);

            final LinearLayout linearLayout = new LinearLayout(getActivity());
            int shadowLayoutWidth = baseView.getWidth();
            // The menu column is twice the tile width and centred on the icon. Example: x 228,
            // tile 220, icon 220 gives leftMargin 228 - (440 - 220) / 2 = 118. The top starts 3/7
            // of the icon height below the icon's top, 120 px for a 280 px icon.
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(shadowLayoutWidth * 2, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp1.leftMargin = x - (shadowLayoutWidth * 2 - iconWidth) / 2;
            lp1.topMargin = iconHeight * 3 / 7 + y;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            mWindowLayout.addView(linearLayout, lp1);

            // Each menu entry is as wide as a game tile.
            int actionWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.game_list_item_app_width);
            final TextView moveTopView = new TextView(getActivity());
            // The ids let the entries point at each other for up and down focus moves, and let the
            // uninstall dialog find the uninstall entry again.
            moveTopView.setId(R.id.cz_move_to_top);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(actionWidth,
                    getActivity().getResources().getDimensionPixelSize(R.dimen.shadow_deal_item_height));
            moveTopView.setText("移动到顶部");
            moveTopView.setGravity(Gravity.CENTER);
            moveTopView.setTextColor(Color.WHITE);
            moveTopView.setBackgroundResource(R.drawable.app_deal_selector);
            moveTopView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
            linearLayout.addView(moveTopView, lp2);
            // Starts at the focused scale because it normally takes focus first; the global focus
            // listener handles the scaling from then on.
            moveTopView.setScaleX(SCALE_ITEM);
            moveTopView.setScaleY(SCALE_ITEM);
            // ACTION_UP and left or right are consumed so focus cannot leave the menu sideways. Up
            // closes the menu with no action, confirm sets moveType 1 and closes, back closes on
            // its first press only. Other keys, such as down, fall through to the default focus
            // search.
            moveTopView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    LogUtils.d("moveTopView = " + event.toString());
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        mWindowLayout.callOnClick();
                    } else if (pressKeyOk(keyCode, event)) {
                        moveType = 1;
                        mWindowLayout.callOnClick();
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                            mWindowLayout.callOnClick();
                        }
                    } else {
                        return false;
                    }
                    return true;
                }
            });
            // One set of params is shared by the two lower entries; the negative top margin pulls
            // each up by shadowPadding so neighbouring backgrounds overlap by that much.
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(actionWidth,
                    getActivity().getResources().getDimensionPixelSize(R.dimen.shadow_deal_item_height));
            lp3.topMargin = -shadowPadding;
            TextView moveToAppView = new TextView(getActivity());
            moveToAppView.setId(R.id.cz_move_to_otherlist);
            moveToAppView.setText("移动到应用频道");
            moveToAppView.setGravity(Gravity.CENTER);
            moveToAppView.setTextColor(Color.WHITE);
            moveToAppView.setFocusable(true);
            moveToAppView.setBackgroundResource(R.drawable.app_deal_selector);
            moveToAppView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
            linearLayout.addView(moveToAppView, lp3);
            // Same rules as the top entry, except confirm chooses moveType 2. Up closes the menu
            // only for the first tile, where the top entry cannot take focus; otherwise up falls
            // through and focus moves to the top entry.
            moveToAppView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    LogUtils.d("moveToAppView = " + event.toString());
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                    } else if (pressKeyOk(keyCode, event)) {
                        moveType = 2;
                        mWindowLayout.callOnClick();
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                            mWindowLayout.callOnClick();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position == 0) {
                        mWindowLayout.callOnClick();
                    } else {
                        return false;
                    }
                    return true;
                }
            });
            // The first tile cannot move higher, so its top entry is dimmed to 0.3 alpha and made
            // unfocusable, and focus starts on the app channel entry.
            if (position == 0) {
                moveTopView.setAlpha(0.3f);
                moveTopView.setFocusable(false);
                moveToAppView.requestFocus();
            } else {
                moveTopView.setFocusable(true);
                moveTopView.requestFocus();
            }

            TextView uninstallView = new TextView(getActivity());
            uninstallView.setId(R.id.cz_uninstall_app);
            uninstallView.setText("卸载");
            uninstallView.setGravity(Gravity.CENTER);
            uninstallView.setTextColor(Color.WHITE);
            uninstallView.setFocusable(true);
            uninstallView.setBackgroundResource(R.drawable.app_deal_selector);
            uninstallView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
            linearLayout.addView(uninstallView, lp3);
            // Down, left and right are consumed, so this last entry keeps focus; up is left to the
            // default search. Confirm opens the confirmation dialog inside the overlay and sets no
            // action by itself.
            uninstallView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    LogUtils.d("uninstallView = " + event.toString());
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                    } else if (pressKeyOk(keyCode, event)) {
                        getUninstallWindow(getActivity(), mWindowLayout, model.drawbleIcon, model.showName);
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                            mWindowLayout.callOnClick();
                        }
                    } else {
                        return false;
                    }
                    return true;
                }
            });
            moveTopView.setNextFocusDownId(R.id.cz_move_to_otherlist);
            moveToAppView.setNextFocusDownId(R.id.cz_uninstall_app);
            moveToAppView.setNextFocusUpId(R.id.cz_move_to_top);
            uninstallView.setNextFocusDownId(R.id.cz_move_to_otherlist);
            // Moves the enlarged scale from the old focused view to the new one; this also covers
            // the dialog's TextView buttons. The first time focus reaches a view that is not a
            // TextView, the listener removes itself.
            final ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    LogUtils.d("oldFocus = " + oldFocus + ";  newFocus = " + newFocus);
                    if (oldFocus != null && newFocus != null) {
                        if (!(newFocus instanceof TextView)) {
                            linearLayout.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
                        }
                        newFocus.setScaleX(SCALE_ITEM);
                        newFocus.setScaleY(SCALE_ITEM);
                        oldFocus.setScaleX(1.0f);
                        oldFocus.setScaleY(1.0f);
                    }
                }
            };
            linearLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);

            // The menu fades in while rising from a third of the icon height below its place.
            showAnim(linearLayout, iconHeight);

            // The snapshot runs a RotateXAnimation from 0 to 60 while moving up by two thirds of
            // the icon height (-186 px for 280). fillAfter keeps it in that pose while the menu is
            // open.
            final RotateXAnimation animation = new RotateXAnimation(0, 60);
            Animation inFromTop = new TranslateAnimation(0.0f, 0.0f, 0.0f, -iconHeight * 2 / 3);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(animation);
            animationSet.addAnimation(inFromTop);
            animationSet.setRepeatCount(0);
            animationSet.setFillAfter(true);
            animationSet.setDuration(ANIM_DURATION);

            shadowLayout.startAnimation(animationSet);

            // Every way of leaving the menu ends here through callOnClick or a tap, with moveType
            // already set to the chosen action.
            mWindowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // hideMetroCursorView is left false only when the game being moved or
                    // uninstalled is the last one in the list; otherwise it is true during the
                    // close, and it is reset to false when the animation ends.
                    if ((moveType == 2 || moveType == 3) && mGameListAdapter.getItemCount() == 1) {
                        FocusHighlightHelper.hideMetroCursorView = false;
                    } else {
                        FocusHighlightHelper.hideMetroCursorView = true;
                    }
                    // Handlers are detached first so that keys pressed during the close animation
                    // cannot choose a second action or start another close.
                    linearLayout.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
                    moveTopView.setOnKeyListener(null);
                    moveToAppView.setOnKeyListener(null);
                    uninstallView.setOnKeyListener(null);
                    mWindowLayout.setOnClickListener(null);
                    hideAnim(linearLayout, iconHeight);
                    shadowLayout.clearAnimation();
                    // The reverse of the opening animation brings the snapshot back flat and down
                    // onto the tile's place.
                    RotateXAnimation animation = new RotateXAnimation(60, 0);
                    Animation inFromTop = new TranslateAnimation(0.0f, 0.0f, -iconHeight * 2 / 3, 0.0f);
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
                            // The tile is made visible at zero alpha while the snapshot still
                            // covers it, and is shown fully once the snapshot is gone.
                            baseView.setAlpha(0f);
                            baseView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // v is the overlay itself; removing it also removes the snapshot, menu
                            // and scrim.
                            if (v.getParent() != null) {
                                ((ViewGroup) v.getParent()).removeView(v);
                            }
                            mWindowLayout = null;
                            baseView.setVisibility(View.VISIBLE);
                            baseView.setAlpha(1f);
                            // The chosen action runs only after the animation. Move to top uses
                            // the model's id, while the other two use the package name and also
                            // drop the package from the recent list.
                            if (moveType == 1) {
                                AppDataManager.getInstance().gameMoveToTop(getActivity(), model.id);
                            } else if (moveType == 2) {
                                mTempPosition = position;
                                AppDataManager.getInstance().moveToAppList(getActivity(), model.packageName);
                                HomeRecentHelper.deleteRecentData(getActivity(), model.packageName);
                            } else if (moveType == 3) {
                                mTempPosition = position;
                                // Uninstall reports back through a callback. On failure focus goes
                                // back to the tile's slot and moveType is cleared here; on success
                                // the recent entry is removed and moveType 3 is left for
                                // onGameChange.
                                PackageUtils.uninstallPackage(getActivity(), model.packageName, new PackageUtils.UninstallCallBack() {
                                    @Override
                                    public void onSuccess(boolean isSuccess) {
                                        if (!isSuccess) {
                                            mGameContainer.getLayoutManager().findViewByPosition(mTempPosition).requestFocus();
                                            moveType = 0;
                                        } else {
                                            HomeRecentHelper.deleteRecentData(getActivity(), model.packageName);
                                        }
                                    }
                                });
                            } else {
                                // With no action chosen, focus returns to the long-pressed tile.
                                baseView.requestFocus();
                            }
                            FocusHighlightHelper.hideMetroCursorView = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    shadowLayout.startAnimation(animationSet);

                    // The scrim fades out in 300 ms, ahead of the 500 ms snapshot animation.
                    final AlphaAnimation backgroundAnim1 = new AlphaAnimation(1f, 0f);
                    backgroundAnim1.setDuration(300);
                    backgroundAnim1.setFillAfter(true);
                    backgroundView.startAnimation(backgroundAnim1);
                }
            });

            final AlphaAnimation backgroundAnim = new AlphaAnimation(0f, 1.0f);
            backgroundAnim.setDuration(ANIM_DURATION);
            backgroundAnim.setFillAfter(true);
            backgroundView.startAnimation(backgroundAnim);
        }
    }

    /**
     * Fade in and rise over ANIM_DURATION; fillAfter keeps the end state.
     */
    private void showAnim(View view, int iconHeight) {
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        Animation inFromTop = new TranslateAnimation(0.0f, 0.0f, iconHeight / 3, 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(inFromTop);
        animationSet.setFillAfter(true);
        animationSet.setDuration(ANIM_DURATION);
        view.startAnimation(animationSet);
    }

    /**
     * Any running show animation is cleared first so the fade starts from full opacity. GONE at
     * the end stops the faded menu from drawing or taking focus; the fade-out lasts 300 ms.
     */
    private void hideAnim(final View view, int iconHeight) {
        view.clearAnimation();
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        Animation inFromTop = new TranslateAnimation(0.0f, 0.0f, 0.0f, iconHeight / 3);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(inFromTop);
        animationSet.setDuration(ANIM_DURATION - 200);
        animationSet.setFillAfter(true);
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
     * Starts the exact package and activity in a new task, then records the launch with
     * HomeRecentHelper.
     */
    private void launchApp(String packageName, String activityName, String showName) {
        ComponentName componet = new ComponentName(packageName, activityName);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componet);
        getActivity().startActivity(intent);
        HomeRecentHelper.updateLaunchGameData(getActivity(), packageName, showName, null);
    }

    /**
     * True only for the first key-down of Enter or D-pad centre; key-up and auto-repeat events
     * return false, so holding the key triggers once.
     */
    private boolean pressKeyOk(int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)
                && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the uninstall confirmation inside baseLayout, which here is the overlay, and gives
     * focus to OK. Confirm starts the close-and-uninstall path, while back or cancel fades the
     * dialog out and returns focus to the uninstall entry. It sets hideMetroCursorView to true on
     * entry.
     */
    private View getUninstallWindow(Context context, final ViewGroup baseLayout, Drawable icon, String title) {
        FocusHighlightHelper.hideMetroCursorView = true;
        int paddingHeight = DensityUtil.dip2px(context, 11);
        int paddingWidth = DensityUtil.dip2px(context, 5);
        final RelativeLayout allLayout = new RelativeLayout(context);
        // A full-size layer dimmed with 0xB3000000 takes the dialog and blocks the menu
        // underneath.
        baseLayout.addView(allLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        allLayout.setBackgroundColor(0xB3000000);

        RelativeLayout parentLayout = new RelativeLayout(context);
        // The box is 320dp plus 5dp on each side wide and 210dp plus 11dp tall, centred in the
        // layer.
        int width = DensityUtil.dip2px(context, 320) + 2 * paddingWidth;
        int height = DensityUtil.dip2px(context, 210) + paddingHeight;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        allLayout.addView(parentLayout, lp);


        View bgView = new View(context);
        bgView.setBackgroundResource(R.drawable.uninstall_window_bg);
        // The background image is inset by the side padding and stops paddingHeight above the
        // box's bottom; the buttons are taller by that amount, so they reach into the strip.
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(width - 2 * paddingWidth, height - paddingHeight);
        bgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parentLayout.addView(bgView, bgParams);


        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.cz_uninstall_window_textview_id);
        int imageviewWidth = DensityUtil.dip2px(context, 60);
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(imageviewWidth, imageviewWidth);
        childParams.topMargin = DensityUtil.dip2px(context, 45);
        childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        parentLayout.addView(imageView, childParams);
        // A new drawable from the icon's constant state gives the dialog its own instance, so
        // setting its bounds does not change the icon shown in the list.
        imageView.setImageDrawable(icon.getConstantState().newDrawable());

        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        childParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.BELOW, imageView.getId());
        childParams.topMargin = DensityUtil.dip2px(context, 12);
        childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parentLayout.addView(textView, childParams);
        // Replaces the bare title with the formatted "whether to uninstall" prompt built from the
        // title.
        textView.setText(String.format(context.getResources().getString(R.string.whether_uninstall_app), title));

        View lineView = new View(context);
        lineView.setBackgroundColor(0x4CFFFFFF);
        // A 1 px divider sits 50dp above the bottom, the top edge of the button row.
        childParams = new RelativeLayout.LayoutParams(width - 2 * paddingWidth, 1);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int bottomMargin = DensityUtil.dip2px(context, 50);
        childParams.bottomMargin = bottomMargin;
        parentLayout.addView(lineView, childParams);

        TextView okTextView = new TextView(context);
        okTextView.setId(R.id.cz_uninstall_ok_id);
        okTextView.setFocusable(true);
        okTextView.setTextColor(Color.WHITE);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        okTextView.setBackgroundResource(R.drawable.app_deal_selector);
        // OK takes the left half and cancel the right half of the bottom row; each is 50dp plus
        // 11dp tall.
        childParams = new RelativeLayout.LayoutParams(width / 2, bottomMargin + paddingHeight);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        okTextView.setGravity(Gravity.CENTER);
        parentLayout.addView(okTextView, childParams);
        okTextView.setText(context.getResources().getString(R.string.ok));


        // Key-up and down, up, left are consumed, so from OK focus can only move right to cancel.
        okTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, int keyCode, KeyEvent event) {
                LogUtils.d("uninstallView = " + event.toString());
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return true;
                } else if (pressKeyOk(keyCode, event)) {
                    // The dialog is removed at once and focus is moved back to the uninstall entry
                    // before the overlay starts closing with moveType 3.
                    if (allLayout != null && allLayout.getParent() != null) {
                        allLayout.removeAllViews();
                        ((ViewGroup) allLayout.getParent()).removeView(allLayout);
                    }
                    View focusView = mWindowLayout.findViewById(R.id.cz_uninstall_app);
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                    moveType = 3;
                    mWindowLayout.callOnClick();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        // Back fades the dialog out over 250 ms and removes it only when the fade
                        // ends; the menu stays open.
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
                                    ((ViewGroup) allLayout.getParent()).removeView(allLayout);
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
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        TextView cancelTextView = new TextView(context);
        cancelTextView.setId(R.id.cz_uninstall_cancel_id);
        cancelTextView.setFocusable(true);
        cancelTextView.setTextColor(Color.WHITE);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelTextView.setBackgroundResource(R.drawable.app_deal_selector);
        childParams = new RelativeLayout.LayoutParams(width / 2, bottomMargin + paddingHeight);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelTextView.setGravity(Gravity.CENTER);
        parentLayout.addView(cancelTextView, childParams);
        cancelTextView.setText(context.getResources().getString(R.string.cancel));
        // Right, up and down are consumed, so focus can only move left to OK. Back or confirm
        // closes only the dialog and returns focus to the uninstall entry.
        cancelTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.d("uninstallView = " + event.toString());
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK || pressKeyOk(keyCode, event)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        backgroundZeroAlpha(allLayout, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (allLayout != null && allLayout.getParent() != null) {
                                    allLayout.clearAnimation();
                                    allLayout.removeAllViews();
                                    ((ViewGroup) allLayout.getParent()).removeView(allLayout);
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
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // OK and cancel point at each other for left and right moves; OK takes focus first.
        okTextView.setNextFocusRightId(R.id.cz_uninstall_cancel_id);
        cancelTextView.setNextFocusLeftId(R.id.cz_uninstall_ok_id);
        okTextView.requestFocus();
        return allLayout;
    }

    /**
     * The listener passed in does the removal when the 250 ms fade ends; fillAfter keeps the view
     * transparent until then.
     */
    private void backgroundZeroAlpha(final View bgView, Animation.AnimationListener animationListener) {
        final AlphaAnimation backgroundAnim = new AlphaAnimation(1f, 0f);
        backgroundAnim.setAnimationListener(animationListener);
        backgroundAnim.setDuration(250);
        backgroundAnim.setFillAfter(true);
        bgView.startAnimation(backgroundAnim);
    }


    /**
     * This only stores the list; callers that change the data of an attached adapter call
     * notifyDataSetChanged themselves. A null or empty list shows the empty view.
     */
    private void setGameModels(List<AppModel> list) {
        if (mGameListAdapter != null) {
            mGameListAdapter.setGameModels(list);
        }

        if ((list == null || list.size() == 0)) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * When the fragment is shown and its list is empty, the list is reloaded. The data is replaced
     * only if the reload has games, so the empty view stays otherwise, and a non-empty list is
     * left for the change listener to update.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden && mGameListAdapter != null) {
            //当显示时
            List<AppModel> list = mGameListAdapter.getGameModels();
            if (list == null || list.size() == 0) {
                list = initGameData();
                if (list != null && list.size() > 0) {
                    setGameModels(list);
                    mGameListAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
