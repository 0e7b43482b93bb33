/*
 * Abstract callbacks: a granted notice, and a finish notice carrying a success flag.
 */
package com.solnevik.musicrecognize.permission;

public abstract class PermissionHandle {
    public abstract void onGranted();
    public abstract void onFinished(boolean isOK);
}
