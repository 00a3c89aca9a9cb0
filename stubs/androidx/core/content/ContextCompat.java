// Stand-in for AndroidX Core (androidx.core.content.ContextCompat): hands permission checks on to the platform.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
