/*
 * Gson fills data by matching the field name to the JSON key, and leaves it null when the reply
 * has no such key.
 */
package com.melsavio.phoenixonelauncher.net;

/**
 * Reply envelope: the server puts each endpoint's payload under "data".
 */
public class BaseResponse<T> {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
