/*
 * Schedules and cancels notification alarms. startCountdownNotification parses a JSON info string
 * into extras on an intent with the com.norvolio.TIMER_ACTION_ONCE action. It then sets a one-shot
 * or repeating wake-up alarm that uses the id as its request code. CancelNotification rebuilds a
 * matching intent to drop one alarm, and CancelAll does so for ids 0 to 9 and clears the
 * notifications already shown. The shared instance needs onCreate to supply the context before any
 * other call.
 */
package com.norvolio.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvolio.utils.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class NtfctProxy {

    private static String TAG = "NtfctProxy";
    /**
     * Set by onCreate and null before that, so every other method needs onCreate to run first.
     */
    private Context context;
    private static NtfctProxy sInstance = null;

    public static NtfctProxy getInstance(){
        if(null == sInstance) {
            sInstance = new NtfctProxy();
        }
        return sInstance;
    }

    /**
     * Alarm matching uses the action, the request code and the immutable flag, not the extras.
     * This cancels whatever startCountdownNotification scheduled under the same id.
     */
    public void CancelNotification(int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 可以根据不同的 id 来取消指定的消息
        String action = "com.norvolio.TIMER_ACTION_ONCE";
        Intent intent = new Intent();
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

    }

    public void CancelAll() {
        // Only request codes 0 through 9 are covered; alarms scheduled under other ids remain.
        for (int i = 0; i < 10; i++){
            CancelNotification(i);
        }
        // cancelAll removes every notification this app has posted, whichever class posted it.
        NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    public void startCountdownNotification(int id, long delay, long repeat, String info){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 可以根据不同的 alert 来区分到指定的消息
        String action = "com.norvolio.TIMER_ACTION_ONCE";
        Intent intent = new Intent();
        intent.setAction(action);

        int count = 0;

        // The id goes in twice, as "id" and as "ntfctId"; NtfctReceiver reads "ntfctId".
        intent.putExtra("id", id);
        try {
            // If task, userId, device, title or msg is missing, a JSONException is thrown, logged,
            // and the call ends with nothing scheduled.
            JSONObject jsonObject = new JSONObject(info);
            intent.putExtra("ntfctId", id);
            intent.putExtra("taskid", jsonObject.getString("task"));
            intent.putExtra("userid", jsonObject.getString("userId"));
            intent.putExtra("device", jsonObject.getString("device"));
            intent.putExtra("title", jsonObject.getString("title"));
            intent.putExtra("message", jsonObject.getString("msg"));

            intent.addFlags(16777216);
            if(jsonObject.has("count")) {
                count = jsonObject.getInt("count");
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "Notify Config Parse Error ",e);
            return;
        }
        LogUtil.i(TAG, "-------- start Countdown Notification ---------"+id + " " + delay);
        SharedPreferences.Editor editor = context.getSharedPreferences("AE_Notification", Context.MODE_PRIVATE).edit();
        // delay and repeat are given in seconds
        if ( repeat > 0 ) {
            // Seconds become ms: delay 60 with repeat 3600 fires first 60,000 ms from now and then
            // every 3,600,000 ms. A call with the same id replaces the earlier alarm and its
            // extras.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, delay*1000+System.currentTimeMillis(), repeat*1000, PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            // When repeat is 0 or less, the alarm fires once, delay seconds from now.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+delay*1000, PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }


    public void onCreate(Cocos2dxActivity context) {
        this.context = context;
    }

}
