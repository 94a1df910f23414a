// Stand-in for an outside launcher SDK that no registry serves: attaching does nothing, so the
// activity starts as usual.
package thirdparty.sdk.launcher.core;

import android.app.Activity;

public final class LaunchHook {

    private LaunchHook() {
    }

    public static void attach(Activity activity) {
    }
}
