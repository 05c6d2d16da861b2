/*
 * Turns a Map into an OkHttp JSON request body: toJsonStr serializes the map through org.json's
 * JSONObject, and toRequestBody labels that text as UTF-8 JSON.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RequestUtil {

    public static RequestBody toRequestBody(Map value) {
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), toJsonStr(value));
    }

    private static String toJsonStr(Map value) {
        return new JSONObject(value).toString();
    }
}
