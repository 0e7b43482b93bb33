/*
 * Requests Android runtime permissions for a FragmentActivity and reports the outcome through two
 * Runnables. requestPermissions runs the granted callback at once when every required permission
 * is held. Otherwise it stores the required list, the callbacks and the list to request, then asks
 * the system. The host must pass its onRequestPermissionsResult here, and the answer is checked
 * against the stored required list. When no rationale can be shown any more, a dialog offers
 * settings: vendor permission screens are tried first, then the app details page, and an observer
 * re-checks when the user comes back.
 */
package com.solnevik.musicrecognize.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.solnevik.widget.UIAlertView;

import java.util.HashMap;

public class HiPermission {
    private FragmentActivity activity;
    /**
     * Results carrying any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 10012;
    /**
     * Required list of the last request that was not already granted; handleResult and the resume
     * observer both check against it, and each new request overwrites it.
     */
    String[] permissions;
    /**
     * What was actually sent to the system, built by PermissionUtils from the required and
     * optional lists.
     */
    String[] pendingPermissions;
    /**
     * Both callbacks are replaced by every request that reaches the system, so a second request
     * before the first answer takes over its callbacks; deniedCallback may be null.
     */
    Runnable grantedCallback;
    Runnable deniedCallback;
    /**
     * Labels used by describePermissions; both location permissions share one label, so denying
     * both yields "location info,location info".
     */
    static final HashMap<String ,String > permissionMessages = new HashMap<>();
    static {

        permissionMessages.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,"write storage");
        permissionMessages.put(Manifest.permission.READ_EXTERNAL_STORAGE,"read storage");
        permissionMessages.put(Manifest.permission.ACCESS_COARSE_LOCATION,"location info");
        permissionMessages.put(Manifest.permission.ACCESS_FINE_LOCATION,"location info");
        permissionMessages.put(Manifest.permission.READ_CALENDAR,"read system calendar");
        permissionMessages.put(Manifest.permission.RECORD_AUDIO,"can record audio");
        permissionMessages.put(Manifest.permission.CAMERA,"can use camera");
        permissionMessages.put(Manifest.permission.SYSTEM_ALERT_WINDOW,"system alert window");
    }
    /**
     * String.format puts the describePermissions text into the one %s, e.g. "can use camera is
     * necessary permission。".
     */
    private String rationaleFormat = "%s is necessary permission。";
    /**
     * Chainable holder, since setRationale returns this; the rationale replaces the whole format,
     * and a format without %s shows no labels.
     */
    public static class Option{
        public String rationale;
        public Option setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

    }

    public HiPermission(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * A null option keeps the default format.
     */
    public HiPermission(FragmentActivity activity,Option option) {
        this.activity = activity;
        if (option != null) {
            this.rationaleFormat = option.rationale;
        }
    }

    @SuppressLint("WrongConstant")
    private void openMiuiPermissionEditor() {
        try{
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
            intent.putExtra("extra_pkgname", activity.getPackageName());
            try{
                activity.startActivity(intent);
            }catch (Exception ex){
                e.printStackTrace();
                openMeizuSecurityCenter();
            }
        }

    }

    /**
     * Falls back to the app details page when no activity handles this action.
     */
    private void openMeizuSecurityCenter(){
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", activity.getPackageName());
        try{
            activity.startActivity(intent);
        }catch (Exception ef){
            openAppDetailsSettings();
        }

    }

    /**
     * The observer is registered before leaving the app. The lifecycle replays the events up to
     * the current state to it at once, so it waits for ON_PAUSE: the first ON_RESUME after the user
     * has left re-checks the required permissions. It removes itself, so it fires only once.
     */
    private void waitForResumeAndOpenSettings(){

        final Lifecycle lifecycle = activity.getLifecycle();
        lifecycle.addObserver(new GenericLifecycleObserver() {
            private boolean left;

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if(event == Lifecycle.Event.ON_PAUSE){
                    left = true;
                }else if(event == Lifecycle.Event.ON_RESUME && left){
                    // Removed before the callbacks run, so a re-request that ends up back at the
                    // settings dialog registers a fresh observer and this one cannot fire twice.
                    lifecycle.removeObserver(this);
                    if(PermissionUtils.hasAllPermissions(activity,permissions)){
                            grantedCallback.run();
                    }else{
                        // Optional permissions are passed as null, so only the required ones are
                        // asked again.
                        requestPermissions(permissions,null,grantedCallback,deniedCallback);
                    }
                }
            }
        });

        openMiuiPermissionEditor();
    }

    /**
     * A request that is already satisfied runs onAllGranted synchronously and stores nothing.
     * Otherwise the answer arrives later through onRequestPermissionsResult, which the host
     * activity must call.
     */
    public void requestPermissions(@NonNull String[] permissions,@Nullable String[] optionalPermissions, @NonNull Runnable onAllGranted, @Nullable Runnable onDenied){
        if(PermissionUtils.hasAllPermissions(activity,permissions)){
            onAllGranted.run();
        }else{
            this.permissions = permissions;
            this.pendingPermissions = PermissionUtils.getDeniedPermissions(activity,permissions,optionalPermissions);
            grantedCallback = onAllGranted;
            deniedCallback = onDenied;
            ActivityCompat.requestPermissions(activity,pendingPermissions,REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults){
        if (requestCode == REQUEST_CODE) {
            handleResult(permissions,grantResults);
        }

    }

    /**
     * Passes the system's arrays and the stored required list to
     * PermissionUtils.verifyGrantResults; success runs the stored granted callback.
     */
    private void handleResult(@NonNull String[] permissions,
                              @NonNull int[] grantResults){
        if(PermissionUtils.verifyGrantResults(permissions,grantResults,this.permissions)){
            grantedCallback.run();
        }else{
            // no rationale can be shown any more, so offer the system settings instead
            if(!PermissionUtils.shouldShowRationale(activity,this.permissions)){
                UIAlertView alertView = new UIAlertView(activity);
                // Button index 0 opens settings and waits for the user to return; any other index
                // runs the denied callback, and cancelling the dialog runs neither callback.
                alertView.withContent("request permission", String.format(rationaleFormat,describePermissions(this.permissions)),false, new UIAlertView.UIAlertViewDelegate() {
                    @Override
                    public void onButtonClicked(UIAlertView alertView, int buttonIndex) {
                        if(buttonIndex == 0){
                            waitForResumeAndOpenSettings();
                        }else if (deniedCallback != null){
                            deniedCallback.run();
                        }
                    }

                    @Override
                    public void onCancelled(UIAlertView alertView) {

                    }
                },"cancel","authorize").show();

            }else if (deniedCallback != null){
                // A rationale can still be shown, so the denial is reported at once without a
                // dialog.
                deniedCallback.run();
            }
        }
    }

    /**
     * From API 9 the standard details screen is opened by package URI; the older branch names the
     * legacy settings class. An exception from startActivity is swallowed, so nothing further
     * happens.
     */
    private void openAppDetailsSettings(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }

        try{
            activity.startActivity(intent);
        }catch (Exception ee){

        }

    }

    /**
     * Comma-joined labels of the listed permissions that are still denied, e.g. "location info,can
     * use camera"; a permission without a label shows its name. Returns empty when none are
     * denied. subSequence drops the trailing comma.
     */
    private String describePermissions(String[] permissions){
        String[] deniedPermissions = PermissionUtils.getDeniedPermissions(activity,permissions,null);
        if(deniedPermissions == null || deniedPermissions.length==0){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < deniedPermissions.length; i++) {
            String label = permissionMessages.get(deniedPermissions[i]);
            builder.append(label != null ? label : deniedPermissions[i]).append(",");
        }

        return String.valueOf(builder.subSequence(0, builder.length() - 1));
    }
}
