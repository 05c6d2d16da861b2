/*
 * Fragment for the launcher's title bar, showing a clock and status icons for peripherals,
 * ethernet, Wi-Fi, mirror cast, avatar and notifications. onCreate registers a connection receiver
 * and a NotificationReceiver, and onDestroy unregisters both. The connection receiver drives
 * switchWifiState and switchEthernetState, and NotificationReceiver drives
 * notificationCountChanged. On resume, the fragment either sends the user to grant notification
 * access or starts NotificationPopManager, whose broadcasts reach notificationCountChanged.
 * InputDeviceHelper calls onStatusChanged to update the peripherals icon.
 */
package com.melsavio.phoenixonelauncher.title;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.focuslib.widget.FocusHighlightHelper;
import com.melsavio.focuslib.widget.FocusHighlightOptions;
import com.melsavio.phoenixonelauncher.R;
import com.melsavio.phoenixonelauncher.common.LogUtils;
import com.melsavio.phoenixonelauncher.home.helper.InputDeviceHelper;
import com.melsavio.phoenixonelauncher.receivers.ReceiverConnectionChange;
import com.melsavio.phoenixonelauncher.widget.Clock;
import com.melsavio.phoenixonelauncher.widget.StatusExpandLayout;

public class TitleFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, InputDeviceHelper.InputDeviceStatusChangedListener {
    public static final String TAG = TitleFragment.class.getName();
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private ImageView mPeripheralsStatus;
    private ImageView mEthernetStatus;
    private ImageView mWifiStatus;
    private ImageView mMirrorCastStatus;
    private ImageView mAvatarArea;
    private ImageView mNotifacationStatus;
    private Clock mDockStatusAreaClock;
    private StatusExpandLayout mStatusArea;
    private TextView mDockStatusClockHourText;
    private ReceiverConnectionChange mReceiverConnectionChange;
    private NotificationReceiver mNotificationReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered here, before onCreateView binds any views.
        mReceiverConnectionChange = new ReceiverConnectionChange(this);
        mReceiverConnectionChange.registerReceiver();
        mNotificationReceiver = new NotificationReceiver(this);
        mNotificationReceiver.registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Without notification access it opens the listener settings screen
        // each time; with access it starts NotificationPopManager so that it broadcasts the
        // current count.
        if (!isEnabled()) {
            try {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "enable notification listener failed");
            }
        } else {
            LogUtils.d(TAG, "notification access been granted");
            getActivity().startService(new Intent(getActivity(), NotificationPopManager.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_title, container, false);
        mStatusArea = root.findViewById(R.id.status_area);
        mDockStatusAreaClock = root.findViewById(R.id.dock_status_area_clock);
        mDockStatusClockHourText = root.findViewById(R.id.dock_status_clock_hour_text);
        mMirrorCastStatus = root.findViewById(R.id.mirror_cast_status);
        mPeripheralsStatus = root.findViewById(R.id.peripherals_status);
        mEthernetStatus = root.findViewById(R.id.ethernet_status);
        mWifiStatus = root.findViewById(R.id.wifi_status);
        mAvatarArea = root.findViewById(R.id.avatar_area);
        mNotifacationStatus = root.findViewById(R.id.notifacation_status);

        // Seven icons get the click listener and the cz_need_border tag set to false. Only six get
        // the focus listener, because the notification icon gets none.
        mDockStatusAreaClock.setOnClickListener(this);
        mMirrorCastStatus.setOnClickListener(this);
        mPeripheralsStatus.setOnClickListener(this);
        mEthernetStatus.setOnClickListener(this);
        mWifiStatus.setOnClickListener(this);
        mAvatarArea.setOnClickListener(this);
        mNotifacationStatus.setOnClickListener(this);

        mDockStatusAreaClock.setTag(R.id.cz_need_border, false);
        mMirrorCastStatus.setTag(R.id.cz_need_border, false);
        mPeripheralsStatus.setTag(R.id.cz_need_border, false);
        mEthernetStatus.setTag(R.id.cz_need_border, false);
        mWifiStatus.setTag(R.id.cz_need_border, false);
        mAvatarArea.setTag(R.id.cz_need_border, false);
        mNotifacationStatus.setTag(R.id.cz_need_border, false);

        mWifiStatus.setOnFocusChangeListener(this);
        mDockStatusAreaClock.setOnFocusChangeListener(this);
        mMirrorCastStatus.setOnFocusChangeListener(this);
        mPeripheralsStatus.setOnFocusChangeListener(this);
        mEthernetStatus.setOnFocusChangeListener(this);
        mAvatarArea.setOnFocusChangeListener(this);

        mDockStatusAreaClock.setTextColor(getResources().getColorStateList(R.color.time_title_text_selector));
        InputDeviceHelper.getInstance().registerInputDeviceStatusChangedListener(this);

        // Sets the peripherals icon once from the current device count; later changes arrive
        // through the listener registered above.
        onStatusChanged();
        return root;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the avatar gets a highlight, a user head background without scaling; focus changes
        // on the other views do nothing here.
        switch (v.getId()) {
            case R.id.avatar_area:
                FocusHighlightHelper.focusHighlightView(v, hasFocus, new FocusHighlightOptions.Builder()
                        .needsScale(false)
                        .specifiedBackground(getResources().getDrawable(R.drawable.focus_user_head), true)
                        .build());
                break;
        }
    }


    public void switchWifiState(boolean enable) {
        // The null check covers calls that arrive before onCreateView has bound the views.
        if (mWifiStatus != null) {
            mWifiStatus.setVisibility(View.VISIBLE);
            mWifiStatus.setActivated(enable);
        }
    }

    public void switchEthernetState(boolean enable) {
        if (mEthernetStatus != null) {
            mEthernetStatus.setActivated(enable);
            // The ethernet and Wi-Fi icons exclude each other. Connected ethernet hides Wi-Fi and
            // shows the ethernet and mirror cast icons; disconnected ethernet shows Wi-Fi and
            // hides both of the others.
            if (enable) {
                mWifiStatus.setVisibility(View.GONE);
            } else {
                mWifiStatus.setVisibility(View.VISIBLE);
            }

            mEthernetStatus.setVisibility(enable ? View.VISIBLE : View.GONE);
            mEthernetStatus.setActivated(enable);

            mMirrorCastStatus.setVisibility(enable ? View.VISIBLE : View.GONE);
            mMirrorCastStatus.setActivated(enable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiverConnectionChange != null) {
            mReceiverConnectionChange.unregisterReceiver();
        }

        if (null != mNotificationReceiver) {
            mNotificationReceiver.unregisterReceiver();
        }

        // Removes the input device listener registered in onCreateView.
        InputDeviceHelper.getInstance().unregisterInputDeviceStatusChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each status icon opens the matching system settings screen. The avatar and notification
        // icons have click listeners but fall to default and do nothing.
        switch (v.getId()) {
            case R.id.wifi_status:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.ethernet_status:
                startActivity(new Intent("android.settings.ETHERNET_SETTINGS"));
                break;
            case R.id.mirror_cast_status:
                startActivity(new Intent("android.settings.CAST_SETTINGS"));
                break;
            case R.id.peripherals_status:
                startActivity(new Intent("android.settings.PERIPHERAL_SETTINGS"));
                break;
            case R.id.dock_status_area_clock:
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusChanged() {
        int peripheralsCount = InputDeviceHelper.getInstance().getConnectCount();
        // Any connected device shows and activates the icon; a count of zero hides it.
        if (peripheralsCount > 0) {
            mPeripheralsStatus.setVisibility(View.VISIBLE);
            mPeripheralsStatus.setActivated(true);
        } else {
            mPeripheralsStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the secure enabled_notification_listeners setting, a colon-separated list of flattened
     * component names, and returns true if any entry belongs to this package. For example,
     * "pkg.one/.Svc:pkg.two/.Svc" splits into two entries. Entries that cannot be parsed give null
     * and are skipped, and a null or empty setting gives false. Matching is by package only, so
     * any listener component of this app counts.
     */
    private boolean isEnabled() {
        String pkgName = getActivity().getPackageName();
        final String flat = Settings.Secure.getString(getActivity().getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void notificationCountChanged(int count) {
        LogUtils.d(TAG, "notification count" + count);
        // The activated state shows whether any notification is active: a count of 3 sets it and 0
        // clears it.
        if (count > 0) {
            mNotifacationStatus.setActivated(true);
        } else {
            mNotifacationStatus.setActivated(false);
        }
    }
}
