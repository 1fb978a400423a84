/*
 * Posts a local notification each time the service receives a start command, and tapping it
 * reopens AppActivity with taskid and userid extras. startService sends that command only when
 * isRunning does not find this class among the running services. startCountdownNotification sets
 * two wake-up alarms 30 seconds ahead: one starts this service again and the other broadcasts to
 * NtfctReceiver. Notifications are posted through the static NotificationManager field on
 * NorvolioFirebaseAnalytics, which NtfctReceiver also overwrites.
 */
package com.norvolio.notification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.norvolio.analytics.firebase.NorvolioFirebaseAnalytics;
import com.norvolio.utils.LogUtil;
import com.games.card.poker.hearts.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

public class AERemindService extends Service {
    private static String TAG = "AERemindService";

    //创建的 NotificationManager 对象
    private NotificationManager notificationManager;
    private Notification notification;
    private Notification.Builder mBuilder;

    private Context mContext;
    /**
     * Request-code counter for the alarms; onCreate sets it to 1 and each
     * startCountdownNotification call raises it by 2.
     */
    private int mId;

    public static void startService(AppActivity activity) {
        // A service that is already running gets no further start command from here, and so no
        // second notification from this path.
        boolean isHasRunning = isRunning(activity);
        if(!isHasRunning){
            Intent intent = new Intent (activity, AERemindService.class);
            activity.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mId = 1;
        notificationManager = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(mContext);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.i(TAG, "-------- Finish Countdown Notification ---------");
        LogUtil.i(TAG, "-------- Sender Notification ---------");

        Bundle bundle = new Bundle();
        // The notification's ids and texts come from this map, filled right here, not from the
        // incoming intent.
        Map<String, String> data = new HashMap<>();
        data.put("taskid", "1111");
        data.put("userid", "2222");
        data.put("title", "title1");
        data.put("body", "body1");

        bundle.putString("taskid", data.get("taskid"));
        bundle.putString("userid", data.get("userid"));
        // The task id parses to 1111, which serves as both the request code and the notification
        // id, so each start replaces the previous notification instead of adding one.
        Long now_msg_index = Long.parseLong(data.get("taskid"));

        Intent intent2 = new Intent(this, AppActivity.class);
        //为PendingIntent指定启动目标activity
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtras(bundle);
        // FLAG_ONE_SHOT lets the tap intent fire once. FLAG_CLEAR_TOP brings an existing
        // AppActivity forward and closes any activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                now_msg_index.intValue() /* Request code */, intent2,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(data.get("title"))
                        .setContentText(data.get("body"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NorvolioFirebaseAnalytics.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NorvolioFirebaseAnalytics.notificationManager.notify(now_msg_index.intValue() /* ID of notification */, notificationBuilder.build());


        // START_REDELIVER_INTENT has the system restart the service with the last intent if its
        // process is killed while started, and that restart posts the notification again.
        return START_REDELIVER_INTENT;
    }

    //开启倒计时：
    public void startCountdownNotification(int id, long delay, long repeat, String info){
        LogUtil.i(TAG, "-------- start Countdown Notification ---------");

        //一段时间后，定时显示通知，如果需要重复，每次发送闹钟后，再发送广播，创建通知。
        long TimeInterval = System.currentTimeMillis() + 30*1000;
        Intent intent = new Intent(mContext, AERemindService.class);
        intent.putExtra("id" , 10);
        intent.putExtra("title", "测试");
        intent.putExtra("contentText", "测试本地通知");
        // FLAG_UPDATE_CURRENT puts these extras into any existing PendingIntent with the same
        // request code.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, mId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm=(AlarmManager)this.mContext.getSystemService(ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, TimeInterval, pendingIntent);
        // The counter is raised before the broadcast PendingIntent is made so the two alarms get
        // different request codes. A first call uses 1 and 2 and leaves 3.
        mId = mId + 1;

        //包装需要发送广播的Intent
        Intent intent2 = new Intent(mContext, NtfctReceiver.class);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(
                mContext, mId, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long triggerAtTime = System.currentTimeMillis() + 30*1000;
        alarm.set(AlarmManager.RTC_WAKEUP , triggerAtTime, pendingIntent2);
        mId++;
    }

    public static boolean isRunning(Context context){
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            // Only the first 50 running services are checked, and a match needs the exact class
            // name.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);
            if (serviceList.isEmpty()) {
                return false;
            }
            int size = serviceList.size();
            for (int i = 0; i < size; i++) {
                if (serviceList.get(i).service.getClassName().
                        equals("com.norvolio.notification.AERemindService")) {
                    return true;
                }
            }
        }
        // Also returned when no ActivityManager is available.
        return false;
    }
}
