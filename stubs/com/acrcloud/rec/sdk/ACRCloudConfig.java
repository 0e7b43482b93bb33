/*
 * Part of the stand-in for the recognition SDK, which no package registry serves: what the
 * client needs to record and reach the recognition service.
 */
package com.acrcloud.rec.sdk;

import android.content.Context;

public class ACRCloudConfig {
    public Context context;
    /** The recognition service's host name; the recording goes to http://host/v1/identify. */
    public String host;
    /**
     * This stub never reads the key or the secret, unlike the real SDK, which signs its requests
     * with them.
     */
    public String accessKey;
    public String accessSecret;
    public IACRCloudListener acrcloudListener;
}
