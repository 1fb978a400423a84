/*
 * Stand-in for the Play Store's split-install service (an app store: not rebuilt here). What the
 * app asks of the store about its feature modules; SplitInstallManagerFactory makes one.
 */
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;

import java.util.Set;

/**
 * This interface has fewer methods than Play Core's; there is no unregisterListener or
 * cancelInstall here.
 */
public interface SplitInstallManager {
    void registerListener(SplitInstallStateUpdatedListener listener);

    /** Names of the modules installed so far. */
    Set<String> getInstalledModules();

    /** Succeeds with the id of a new session, whose states then go to the registered listeners. */
    Task<Integer> startInstall(SplitInstallRequest request);

    /** Shows the store's confirmation for a session; the answer comes to the activity's onActivityResult. */
    boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity,
            int requestCode) throws IntentSender.SendIntentException;
}
