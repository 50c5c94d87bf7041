// Stand-in for the support library's ActivityCompat (the r7 jar's class lacks runtime
// permissions): hands the permission calls on to the Activity methods of API 23+.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity a, String[] permissions, int requestCode) {
        a.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity a, String permission) {
        return a.shouldShowRequestPermissionRationale(permission);
    }
}
