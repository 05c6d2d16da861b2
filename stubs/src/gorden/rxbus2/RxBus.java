/*
 * Stand-in for the third-party event bus library "gorden.rxbus2" (not served by any package
 * registry), written from this app's callers. register(obj) finds obj's @Subscribe methods (one
 * parameter) by reflection; send(code, event) hands event to every registered method with that
 * code whose parameter accepts it, on the main thread for ThreadMode.MAIN. Delivery is posted, so
 * it runs after send returns, and is skipped for an object unregistered in the meantime.
 */
package gorden.rxbus2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RxBus {

    private static final String TAG = "RxBus";
    private static final RxBus sInstance = new RxBus();

    private final Map<Object, List<Method>> mSubscribers = new LinkedHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private RxBus() {
    }

    public static RxBus get() {
        return sInstance;
    }

    /**
     * Registering an object again replaces its earlier registration.
     */
    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> clz = subscriber.getClass(); clz != null && clz != Object.class; clz = clz.getSuperclass()) {
            for (Method method : clz.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        synchronized (mSubscribers) {
            mSubscribers.put(subscriber, methods);
        }
    }

    public void unRegister(Object subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    public void send(int code, final Object event) {
        List<Map.Entry<Object, List<Method>>> entries;
        synchronized (mSubscribers) {
            entries = new ArrayList<>(mSubscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> entry : entries) {
            final Object subscriber = entry.getKey();
            for (final Method method : entry.getValue()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                // The annotation's threadMode is never read, and every match is posted to the main
                // thread, whereas the library runs each subscriber on the thread its threadMode
                // names.
                if (subscribe.code() != code || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                // ThreadMode.MAIN is the only mode.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(subscriber, method, event);
                    }
                });
            }
        }
    }

    private void deliver(Object subscriber, Method method, Object event) {
        synchronized (mSubscribers) {
            if (!mSubscribers.containsKey(subscriber)) {
                return;
            }
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Cannot call " + method, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
