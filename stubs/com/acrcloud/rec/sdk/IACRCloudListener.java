/*
 * Part of the stand-in for the recognition SDK, which no package registry serves: the listener
 * that the client calls back on the main thread.
 */
package com.acrcloud.rec.sdk;

public interface IACRCloudListener {
    /** The recognition service's JSON answer, or a JSON status with a non-zero code. */
    void onResult(String result);

    /** The loudness of the last recorded chunk, from 0 to 1. */
    void onVolumeChanged(double volume);
}
