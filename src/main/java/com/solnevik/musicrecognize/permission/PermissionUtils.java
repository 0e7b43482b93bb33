/*
 * Static checks around runtime permissions, used in the order of a request flow. First find which
 * permissions are still denied, then, after the system dialog, judge its results against the
 * required list only. Optional permissions are checked and requested with the rest, but their
 * outcome never blocks a caller.
 */
package com.solnevik.musicrecognize.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    public static boolean hasAllPermissions(Activity activity, String[] permissions) {
        // Passes null for the optional list, so only the given permissions are checked.
        return getDeniedPermissions(activity, permissions, null).length == 0;
    }

    /**
     * The permissions of both lists that are not granted, required ones first; optional may be
     * null.
     */
    public static String[] getDeniedPermissions(Activity activity, String[] required, String[] optional) {
        List<String> denied = new ArrayList<>();
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and addAll
        // on it would throw.
        List<String> all = new ArrayList<>(Arrays.asList(required));
        if (optional != null) {
            all.addAll(Arrays.asList(optional));
        }
        for (String permission : all) {
            // Checks each permission on its own; a name listed in both arrays is checked, and
            // reported, twice.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /**
     * True when every required permission that appears in the results was granted; results for
     * optional permissions do not count. Empty results are a cancelled request, not a grant.
     */
    public static boolean verifyGrantResults(String[] permissions, int[] grantResults, String[] required) {
        if (grantResults.length == 0) {
            return false;
        }
        List<String> requiredList = Arrays.asList(required);
        // Stops at the shorter array, so extra names without a result are not judged.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // Example: permissions {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE}, results {GRANTED,
            // DENIED} and required {RECORD_AUDIO} give true, because only the first permission
            // counts.
            if (requiredList.contains(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        // True as soon as any one permission calls for a rationale, so a single one is enough to
        // show the explanation.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
