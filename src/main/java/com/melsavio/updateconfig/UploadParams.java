package com.melsavio.updateconfig;

/**
 * One request for CZUpdateHelper.update.
 */
public class UploadParams {
    /** path on the update server, such as "/v1/track" */
    public String mAPI;
    /** POST body, either JSON text or its gzip stream */
    public byte[] mSendData;
}
