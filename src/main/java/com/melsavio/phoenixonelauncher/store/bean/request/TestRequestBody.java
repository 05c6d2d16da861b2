/*
 * Holds fixed defaults of lang zh_cn, start 0 and count 1000 in public, mutable fields.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

public class TestRequestBody {
    public String lang = "zh_cn";
    public int start = 0;
    public int count = 1000;
}
