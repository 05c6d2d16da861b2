package com.melsavio.updateconfig;

/**
 * Reply of the update server to one CZUpdateHelper.update call.
 */
public class ReturnParams {
    /** HTTP status code, such as 200 or 400 */
    public int mRetCode;
    /** response body, also for error codes; empty, never null, when there is none */
    public byte[] mRetData;
}
