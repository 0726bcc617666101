package com.calvetec.root.saver.hibernation.pro.tasker.bundle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Guards against a bundle carrying a class this app can't unparcel, which would crash it: such
 * a bundle is cleared.
 */
public final class BundleScrubber {

    /**
     * @return true if the intent's extras had to be cleared.
     */
    public static boolean scrub(Intent intent) {
        if (intent == null) return false;
        boolean cleared;
        try {
            cleared = scrub(intent.getExtras());
        } catch (Exception e) {
            cleared = true;
        }
        if (cleared) intent.replaceExtras((Bundle) null);
        return cleared;
    }

    /**
     * @return true if the bundle had to be cleared.
     */
    public static boolean scrub(Bundle bundle) {
        if (bundle == null) return false;
        try {
            bundle.containsKey(null);
        } catch (Exception e) {
            bundle.clear();
            return true;
        }
        return false;
    }
}
