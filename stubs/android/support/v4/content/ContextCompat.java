// Stand-in for the support library's ContextCompat (the r7 jar's class lacks
// checkSelfPermission): asks the Context for this process's permission.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context c, String permission) {
        return c.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
