/*
 * Asks at runtime, in one request, for every permission the app's manifest declares that is
 * dangerous and not yet granted. When nothing is missing, the caller's callback runs at once.
 * After a request is made, this method does not run onAllGranted; the results come back to the
 * Activity under request code 1000.
 */
package com.example.sjkd.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限：一次申请清单里尚未授予的危险权限
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 1000;

    /** onAllGranted（可为 null）在无需申请时执行 */
    public static void requestMultiPermissions(Activity activity, Runnable onAllGranted) {
        List<String> missing = new ArrayList<>();
        // Below API 23, permissions are granted at install, so missing stays empty and the
        // callback runs directly.
        if (Build.VERSION.SDK_INT >= 23) {
            PackageManager pm = activity.getPackageManager();
            try {
                String[] requested = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                for (String p : requested == null ? new String[0] : requested) {
                    if (activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) continue;
                    try {
                        // PROTECTION_MASK_BASE removes the flag bits so only the base level is
                        // compared. Normal and signature permissions are skipped because they need
                        // no runtime prompt, and permissions unknown to the system are skipped as
                        // well.
                        if ((pm.getPermissionInfo(p, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                                != PermissionInfo.PROTECTION_DANGEROUS) continue;
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    missing.add(p);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        } else if (onAllGranted != null) {
            onAllGranted.run();
        }
    }
}
