/*
 * Routes reflective method calls, such as those a java.lang.reflect.Proxy delivers, onto the
 * PhoenixAPI.PhoenixWindowCallback held in mCallback. invoke matches three callbacks by method
 * name, argument count and runtime argument types, and sends each through a typed method that
 * forwards to the callback. Every other call goes reflectively to the same callback.
 */
package com.garrario.sdk;

import android.graphics.Rect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Phoenix Window callback proxy
 */
public class PhoenixWindowCallbackProxy implements InvocationHandler {
    /**
     * Target of every forwarded call; it is set once in the constructor.
     */
    private final PhoenixAPI.PhoenixWindowCallback mCallback;

    public PhoenixWindowCallbackProxy(PhoenixAPI.PhoenixWindowCallback callback) {
        mCallback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        Object result = null;
        // onResize
        if (m.getName().equals("onResize") && args != null && args.length == 1 && args[0] instanceof Rect) {
            // A call named onResize whose argument is null fails the instanceof test, so it falls
            // through to the reflective branch instead.
            return onResize((Rect) args[0]);
        }
        // onWindowMoved
        else if (m.getName().equals("onWindowMoved") && args != null && args.length == 2 && args[0] instanceof Integer && args[1] instanceof Integer) {
            onWindowMoved((Integer) args[0], (Integer) args[1]);
            // The callback's method returns nothing, so the proxy caller receives null.
            return null;
        }
        // onWindowCloseClicked
        else if (m.getName().equals("onWindowCloseClicked") && args != null && args.length == 1 && args[0] instanceof Boolean) {
            return onWindowCloseClicked((Boolean) args[0]);
        } else {
            try {
                // Any other method, including equals, hashCode and toString, runs reflectively on
                // mCallback; an exception it throws goes on to the caller, any other failure is
                // printed and null is returned.
                result = m.invoke(mCallback, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean onResize(Rect newRect) {
        return mCallback.onResize(newRect);
    }

    public void onWindowMoved(int newX, int newY) {
        mCallback.onWindowMoved(newX, newY);
    }

    public boolean onWindowCloseClicked(boolean rightButton) {
        return mCallback.onWindowCloseClicked(rightButton);
    }
}
