/*
 * Stand-in for the Play Store's split-install service (an app store: not rebuilt here). Installs
 * feature modules on this device: each session goes, one state every STEP_MILLIS on the main
 * looper, through pending, downloading (in DOWNLOAD_STEPS parts), downloaded, installing and
 * installed; the installed module names are kept in SharedPreferences, so they outlive a launch.
 * Without an active network a pending or downloading session fails with NETWORK_ERROR. Only a
 * test's own call to requireConfirmationNextForTest makes the next session ask: after pending it
 * reports REQUIRES_USER_CONFIRMATION and waits there, as the user's answer goes to the app's
 * activity. A pending requireConfirmationNextForTest is reset whenever a new manager is made.
 */
package com.google.android.play.core.splitinstall;

import static com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus.DOWNLOADED;
import static com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus.DOWNLOADING;
import static com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus.FAILED;
import static com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus.INSTALLED;
import static com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus.INSTALLING;
import static com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus.PENDING;
import static com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LocalSplitInstallManager implements SplitInstallManager {
    private static final String PREFS = "splitinstall";
    private static final String KEY_INSTALLED = "installed_modules";
    /** Download size of one module here (there are no module files to measure). */
    private static final long MODULE_BYTES = 2 * 1024 * 1024;
    private static final int DOWNLOAD_STEPS = 4;
    private static final long STEP_MILLIS = 250;
    /** The store's error code for a session without network. */
    private static final int NETWORK_ERROR = -6;

    private static int lastSessionId = 0;
    private static boolean sConfirmNext;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();

    LocalSplitInstallManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sConfirmNext = false;
    }

    /** Test only: the next session asks for the user's confirmation. */
    public static void requireConfirmationNextForTest() {
        sConfirmNext = true;
    }

    @Override
    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    @Override
    public Set<String> getInstalledModules() {
        return new HashSet<>(prefs.getStringSet(KEY_INSTALLED, Collections.<String>emptySet()));
    }

    @Override
    public Task<Integer> startInstall(SplitInstallRequest request) {
        final TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        final Session session = new Session(++lastSessionId, request.getModuleNames(), sConfirmNext);
        sConfirmNext = false;
        // Answered later on the main looper, as the store answers: the caller's task listeners,
        // which run on the main looper too, get the session id before the session's first state.
        handler.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(session.id);
                handler.post(session);
            }
        });
        return source.getTask();
    }

    /**
     * This opens the store's page for the app and is not tied to the session, unlike Play Core,
     * which starts the resolution intent that the session state carries.
     */
    @Override
    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity,
            int requestCode) throws IntentSender.SendIntentException {
        // The store app asks the user about the session; without a store app nothing can ask.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()))
                .setPackage("com.android.vending")
                .putExtra("session_id", state.sessionId());
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
        return true;
    }

    private boolean isOnline() {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private void report(SplitInstallSessionState state) {
        for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    /** One install; each run moves it one state on and reports that state. */
    private final class Session implements Runnable {
        final int id;
        final List<String> modules;
        final long total;
        final boolean confirm;
        int status = 0;
        long downloaded = 0;

        Session(int id, List<String> modules, boolean confirm) {
            this.id = id;
            this.modules = modules;
            this.confirm = confirm;
            this.total = MODULE_BYTES * modules.size();
        }

        @Override
        public void run() {
            switch (status) {
                case 0:
                    status = PENDING;
                    break;
                case PENDING:
                    if (confirm) {
                        // This state is reported once and the session is never rescheduled, so it
                        // waits here whatever the user answers; under Play Core an accepted
                        // confirmation lets the download go on.
                        report(new SplitInstallSessionState(id, REQUIRES_USER_CONFIRMATION, 0, downloaded, total));
                        return;
                    }
                    // fall through: downloading starts
                case DOWNLOADING:
                    if (!isOnline()) {
                        report(new SplitInstallSessionState(id, FAILED, NETWORK_ERROR, downloaded, total));
                        return;
                    }
                    if (downloaded < total) {
                        status = DOWNLOADING;
                        downloaded = Math.min(total, downloaded + total / DOWNLOAD_STEPS);
                    } else {
                        status = DOWNLOADED;
                    }
                    break;
                case DOWNLOADED:
                    status = INSTALLING;
                    break;
                default:
                    status = INSTALLED;
                    Set<String> installed = getInstalledModules();
                    installed.addAll(modules);
                    prefs.edit().putStringSet(KEY_INSTALLED, installed).apply();
                    break;
            }
            report(new SplitInstallSessionState(id, status, 0, downloaded, total));
            if (status != INSTALLED) {
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    }
}
