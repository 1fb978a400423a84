/*
 * Stand-in for the Play Store's split-install service (an app store: not rebuilt here). Hears every
 * state change of the sessions of the manager it is registered with.
 */
package com.google.android.play.core.splitinstall;

public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(SplitInstallSessionState state);
}
