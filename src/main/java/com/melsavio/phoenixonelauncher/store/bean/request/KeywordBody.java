/*
 * Carries one keywords string, set by the constructor and exposed as a public field.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

public class KeywordBody {
    public String keywords;

    public KeywordBody(String str) {
        keywords = str;
    }
}
