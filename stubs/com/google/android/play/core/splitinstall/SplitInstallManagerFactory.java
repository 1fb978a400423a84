/*
 * Stand-in for the Play Store's split-install service (an app store: not rebuilt here). Gives the
 * manager for an app: LocalSplitInstallManager, which installs on this device without a store.
 */
package com.google.android.play.core.splitinstall;

import android.content.Context;

public final class SplitInstallManagerFactory {
    private SplitInstallManagerFactory() {
    }

    public static SplitInstallManager create(Context context) {
        return new LocalSplitInstallManager(context.getApplicationContext());
    }
}
