/*
 * Binds a quick-entry button, setting its name, state-dependent text colour and local icon, then a
 * click listener that acts on typeId. 1001 starts an activity for the model's extraAction, 1002
 * and 1004 launch a fixed file-manager package if it can be launched, 1003 opens a file manager at
 * Constants.DIR through MelsaVioUtils, and 1005 switches MainActivity to the store's download
 * position. Any other type id does nothing on click.
 */
package com.melsavio.phoenixonelauncher.home.adapter.holder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.phoenixonelauncher.MainActivity;
import com.melsavio.phoenixonelauncher.MainFragment;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.httptransfer.Constants;
import com.melsavio.phoenixonelauncher.model.HomeQuickEntryModel;
import com.melsavio.phoenixonelauncher.store.StoreFragment;
import com.melsavio.phoenixonelauncher.utils.MelsaVioUtils;

import timber.log.Timber;

public class SimpleQuickEntryViewHolder extends BaseQuickEntryViewHolder {

    private LinearLayout mHomeQuickEntrySimpleContentContainer;
    private ImageView mQuickEntryItemIcon;
    private TextView mQuickEntryItemName;

    public SimpleQuickEntryViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(R.id.cz_focus_item_pivot_x, 1);
        mHomeQuickEntrySimpleContentContainer = itemView.findViewById(R.id.home_quick_entry_simple_content_container);
        mQuickEntryItemIcon = itemView.findViewById(R.id.quick_entry_item_icon);
        mQuickEntryItemName = itemView.findViewById(R.id.quick_entry_item_name);
    }

    @Override
    public void onBindViewHolder(HomeQuickEntryModel homeQuickEntryModel, int position) {
        mQuickEntryItemName.setText(homeQuickEntryModel.showName);
        // A color state list lets the text colour follow the view's state, such as focus or press,
        // with no code here.
        mQuickEntryItemName.setTextColor(itemView.getContext().getResources().getColorStateList(R.color.home_text_color_state));
        mQuickEntryItemIcon.setImageResource(homeQuickEntryModel.localIconRes);
        // The listener is replaced on every bind and captures this bind's model, so a recycled
        // holder acts on its newest entry.
        itemView.setOnClickListener(v -> {
            switch (homeQuickEntryModel.typeId) {
                case 1001: {
                    // startActivity throws ActivityNotFoundException when no activity handles
                    // extraAction; this case does not catch it.
                    Intent setting = new Intent(homeQuickEntryModel.extraAction);
                    v.getContext().startActivity(setting);
                    break;
                }
                case 1002:
                case 1004: {
                    Intent fileManager = v.getContext().getPackageManager().getLaunchIntentForPackage("com.melsavio.filemanager");
                    // getLaunchIntentForPackage returns null when the package is absent or has no
                    // launch activity, and the click then does nothing.
                    if (fileManager != null) {
                        v.getContext().startActivity(fileManager);
                    }
                    break;
                }
                case 1003: {
                    try {
                        MelsaVioUtils.openFileManager(itemView.getContext(),
                            Uri.parse(Constants.DIR.getAbsolutePath()));
                    } catch (final Exception e) {
                        // Any failure to open the file manager is logged and a short toast is
                        // shown instead of crashing.
                        Timber.e(e, e.getMessage());
                        Toast.makeText(itemView.getContext(), "请安装服务器最新版超卓文件管理器", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1005: {
                    // If the context is not a MainActivity, such as a wrapping context, the click
                    // does nothing.
                    if (itemView.getContext() instanceof MainActivity) {
                        // Written before the switch, so the static already holds DOWNLOAD_POS when
                        // the store fragment is switched in.
                        StoreFragment.CURRENT_POS = StoreFragment.DOWNLOAD_POS;
                        ((MainActivity) itemView.getContext()).switchFragmentByPos(MainFragment.STORE_FRAGMENT);
                    }
                    break;
                }
            }
        });
    }
}
