/*
 * Tracks which external, non-virtual input devices are attached and classifies each one as a
 * mouse, a gamepad-like handle or a keyboard. The single instance registers with InputManager when
 * it is created. It rescans all devices whenever one is added or removed, rebuilding a bitmask of
 * connected kinds and a list of distinct device names. After every rescan each registered
 * InputDeviceStatusChangedListener is notified, and callers then read the state through the query
 * methods.
 */
package com.melsavio.phoenixonelauncher.home.helper;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.melsavio.phoenixonelauncher.LauncherApplication;
import com.melsavio.phoenixonelauncher.common.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InputDeviceHelper implements InputManager.InputDeviceListener {
    public interface InputDeviceStatusChangedListener {
        void onStatusChanged();
    }

    private static InputDeviceHelper sInstance;

    private List<InputDeviceStatusChangedListener> listeners;
    private final InputManager mInputManager;

    /**
     * Distinct names of the devices counted in the last scan; cleared and refilled on each rescan.
     */
    private List<String> mHasConnectDeviceNames;
    /**
     * Bitmask of INPUT_* flags from the last scan; e.g. a mouse plus a gamepad gives 0b0101, and 0
     * means none of the three kinds is attached.
     */
    private int mConnected = 0;

    private static final int INPUT_MOUSE = 0b0001;
    private static final int INPUT_KEYBOARD = 0b0010;
    private static final int INPUT_HANDLE = 0b0100;


    private InputDeviceHelper() {
        listeners = new ArrayList<>();
        mHasConnectDeviceNames = new ArrayList<>();
        mInputManager = (InputManager) LauncherApplication.getInstance().getSystemService(Context.INPUT_SERVICE);
        // A null handler makes callbacks run on the calling thread's looper; the first scan runs
        // after registration, so state is filled before getInstance returns.
        mInputManager.registerInputDeviceListener(this, null);
        updateConnectedDeviceStatus();
    }

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static InputDeviceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new InputDeviceHelper();
        }
        return sInstance;
    }

    /**
     * Null listeners are logged and ignored; a listener added twice is notified twice per rescan.
     */
    public void registerInputDeviceStatusChangedListener(InputDeviceStatusChangedListener listener) {
        if (listener == null) {
            LogUtils.w("InputDeviceHelper", "the registered InputDeviceStatusChangedListener is null?");
            return;
        }
        listeners.add(listener);
    }

    public void unregisterInputDeviceStatusChangedListener(InputDeviceStatusChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the live list, not a copy, so its contents change on the next rescan.
     */
    public List<String> getDevicesName() {
        return mHasConnectDeviceNames;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        updateConnectedDeviceStatus();
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        updateConnectedDeviceStatus();
    }

    /**
     * Property changes of an already attached device do not trigger a rescan.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    public String getConnectedDevicesName() {
        if (mHasConnectDeviceNames.size() == 0) {
            return "";
        }
        StringBuilder hasConnectDevicesStr = new StringBuilder();
        for (int i = 0; i < mHasConnectDeviceNames.size(); i++) {
            hasConnectDevicesStr.append(mHasConnectDeviceNames.get(i)).append(",");
        }
        // Joins names with commas and drops the trailing one: ["A", "B"] builds "A,B," and returns
        // "A,B".
        return hasConnectDevicesStr.toString().substring(0, hasConnectDevicesStr.length() - 1);
    }

    public boolean isNoneConnected() {
        return mConnected == 0b0000;
    }

    private void resetConnectedDeviceStatus() {
        mHasConnectDeviceNames.clear();
        mConnected = 0;
    }

    /**
     * Counts distinct names, so two devices reporting the same name count as one.
     */
    public int getConnectCount() {
        return mHasConnectDeviceNames.size();
    }

    public boolean isHandleConnected() {
        return (mConnected & INPUT_HANDLE) != 0;
    }

    public boolean isMouseConnected() {
        return (mConnected & INPUT_MOUSE) != 0;
    }

    public boolean isKeyboardConnected() {
        return (mConnected & INPUT_KEYBOARD) != 0;
    }

    /**
     * State is reset first so removed devices drop out, then every device is examined again from
     * scratch.
     */
    private void updateConnectedDeviceStatus() {
        resetConnectedDeviceStatus();
        int deviceIds[] = InputDevice.getDeviceIds();
        for (int i = 0; i < deviceIds.length; i++) {
            InputDevice mInputDevice = InputDevice.getDevice(deviceIds[i]);
            // Devices that are null, virtual or not reported as external are skipped.
            if (mInputDevice != null && !mInputDevice.isVirtual() && isExternal(mInputDevice)) {
            } else {
                continue;
            }
            // Checks run in order, and each device is counted under the first matching kind only.
            // A mouse matches by name or full SOURCE_MOUSE bits. A handle needs a name without
            // "keyboard" plus joystick-class or gamepad source bits, or "joystick"/"gamepad" in
            // its name. A keyboard matches by name or SOURCE_KEYBOARD bits. A device matching none
            // of these is not counted.
            if ((mInputDevice.getName().toLowerCase().contains("mouse")) || isSupportSources(mInputDevice, InputDevice.SOURCE_MOUSE)) {
                mConnected |= INPUT_MOUSE;
                updateConnectStatus(mInputDevice.getName());
            } else if ((!mInputDevice.getName().toLowerCase().contains("keyboard")) &&
                    ((mInputDevice.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 || ((mInputDevice.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
                            mInputDevice.getName().toLowerCase().contains("joystick") || mInputDevice.getName().toLowerCase().contains("gamepad"))) {
                mConnected |= INPUT_HANDLE;
                updateConnectStatus(mInputDevice.getName());
            } else if ((mInputDevice.getName().toLowerCase().contains("keyboard")) ||
                    isSupportSources(mInputDevice, InputDevice.SOURCE_KEYBOARD)) {
                mConnected |= INPUT_KEYBOARD;
                updateConnectStatus(mInputDevice.getName());
            }
        }

        // Listeners are called after every rescan even if nothing changed, including the first
        // scan in the constructor, when the list is still empty.
        for (InputDeviceStatusChangedListener l : listeners) {
            l.onStatusChanged();
        }
    }

    private void updateConnectStatus(String name) {
        if (!mHasConnectDeviceNames.contains(name)) {
            mHasConnectDeviceNames.add(name);
        }
    }

    /**
     * 是否是外接设备
     */
    private boolean isExternal(InputDevice device) {
        boolean ret = false;

        if (device != null) {
            try {
                // isExternal is looked up by reflection; if the lookup or the call fails, the
                // error is printed and the device is treated as not external, so it is skipped.
                Method m = InputDevice.class.getDeclaredMethod("isExternal");
                ret = (Boolean) m.invoke(device);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private boolean isSupportSources(InputDevice device, int sources) {
        // True only when every bit of sources is present on the device, not just any one of them.
        if (device != null && ((device.getSources() & sources) == sources)) {
            return true;
        }
        return false;
    }
}
