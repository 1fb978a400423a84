/*
 * Reads the extra keys NtfctProxy sets (ntfctId, taskid, userid, device, title, message) and
 * builds from them a notification that opens AppActivity. The AE_Notification preferences hold all
 * state: Ntfct_Enable gates the whole flow, Ntfct_Time_Last holds the last show time in seconds,
 * and Ntfct_Report_Host sets the second report target. The notification id is also the request
 * code of the tap PendingIntent.
 */
package com.norvolio.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvolio.analytics.firebase.NorvolioFirebaseAnalytics;
import com.norvolio.utils.LogUtil;
import com.games.card.poker.hearts.R;

import org.cocos2dx.javascript.AppActivity;

/**
 * Receives scheduled notification broadcasts, shows the notification
 * (at most once every two hours) and reports the display to the server.
 */
public class NtfctReceiver extends BroadcastReceiver {

    private static String TAG = "NtfctReceiver";

    @Override
    public void onReceive(Context context, Intent receiver) {

        LogUtil.i(TAG, "-------- Sender Notification ---------");

        // NtfctProxy writes the id as "ntfctId"; it falls back to 0 only when the extra is absent.
        int ntfctid = receiver.getIntExtra("ntfctId", 0);
        String taskid = receiver.getStringExtra("taskid");
        String userid = receiver.getStringExtra("userid");
        String device = receiver.getStringExtra("device");
        String title = receiver.getStringExtra("title");
        String message = receiver.getStringExtra("message");
        // Defaults to false. NtfctProxy's alarms never set "fcm", so they take the DailyShow
        // branch.
        boolean fcm_round = receiver.getBooleanExtra("fcm", false);
        SharedPreferences sharedPreferences = context.getSharedPreferences("AE_Notification", Context.MODE_PRIVATE);
        // A missing Ntfct_Enable counts as enabled.
        if (sharedPreferences != null && sharedPreferences.getBoolean("Ntfct_Enable", true)) {
            // Milliseconds are turned into whole seconds, e.g. 7,200,500 ms becomes 7,200 s.
            long curtime = (long) (System.currentTimeMillis()*0.001);
            // 2*60*60 is 7,200 s. With a last show at 10,000, a broadcast at 16,000 (gap 6,000) is
            // skipped and one at 17,300 (gap 7,300) is shown. The default of 0 lets a first
            // broadcast through.
            if (curtime - sharedPreferences.getLong("Ntfct_Time_Last", 0) < 2*60*60)  {
                LogUtil.i(TAG, "Notification interval is less than 2 hour!");
                return;
            }
            Intent intent = new Intent(context, AppActivity.class);
            //为PendingIntent指定启动目标activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // From Android 12 (S) on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE
            // is used; older versions get FLAG_ONE_SHOT instead.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    ntfctid /* Request code */, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
            String channelId = context.getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
            // Overwrites the shared static field, which AERemindService also assigns, before
            // posting.
            NorvolioFirebaseAnalytics.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NorvolioFirebaseAnalytics.notificationManager.notify(ntfctid /* ID of notification */, notificationBuilder.build());
            // Written only after a notification is posted, so skipped or disabled rounds leave the
            // last show time unchanged.
            sharedPreferences.edit().putLong("Ntfct_Time_Last", curtime).apply();
            // The "fcm" extra chooses between the callback report and the daily-show report. Each
            // report goes to two endpoints; the second one's host:port is the "Ntfct_Report_Host"
            // setting.
            String reportHost = sharedPreferences.getString("Ntfct_Report_Host", "10.122.81.246:7788");
            // The values go into the reports' queries, so they are URL-encoded.
            userid = Uri.encode(userid);
            taskid = Uri.encode(taskid);
            device = Uri.encode(device);
            if (fcm_round)
            {
                NorvolioFirebaseAnalytics.sendHttpMsg("http://oss.push.example/Game/FcmPush/FcmCallback?userid="+userid+"&taskid="+taskid+"&device="+device);
                NorvolioFirebaseAnalytics.sendHttpMsg("http://"+reportHost+"/Game/FcmPush/FcmCallback?userid="+userid+"&taskid="+taskid+"&device="+device);
            } else {
                // The reports go out after the notification and the timestamp are stored, so they
                // have no effect on whether the next broadcast may show.
                NorvolioFirebaseAnalytics.sendHttpMsg("http://oss.push.example/Game/FcmPush/DailyShow?userid="+userid+"&taskid="+taskid+"&device="+device);
                NorvolioFirebaseAnalytics.sendHttpMsg("http://"+reportHost+"/Game/FcmPush/DailyShow?userid="+userid+"&taskid="+taskid+"&device="+device);
            }
        } else {
            // Nothing is shown and the stored time is left unchanged.
            LogUtil.i(TAG, "Notification is not enable!");
        }
    }
}
