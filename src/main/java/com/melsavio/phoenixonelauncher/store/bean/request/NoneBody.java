package com.melsavio.phoenixonelauncher.store.bean.request;

/**
 * 参数为空的请求Body
 */
public class NoneBody {
}
