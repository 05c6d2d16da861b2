/*
 * Carries a single integer id, set through the constructor and kept in a public field.
 */
package com.melsavio.phoenixonelauncher.store.bean.request;

public class SubjectDetailBody {
    public int id;

    public SubjectDetailBody(int ids) {
        id = ids;
    }
}
