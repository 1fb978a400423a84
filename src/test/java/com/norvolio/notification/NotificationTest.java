/*
 * Checks NtfctProxy countdown notifications and AERemindService. Each test starts a loopback
 * HttpServer on a free port that records each request URI in reports and answers 200. It stores
 * that host under "Ntfct_Report_Host" in the "AE_Notification" preferences, so report requests
 * land there. Alarms set through AlarmManager are read from its shadow and run by fire. Posted
 * notifications and channels are read from the notification manager's shadow.
 */
package com.norvolio.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * title and msg become the notification text. task, userId and device come back as the taskid,
     * userid and device of the report query.
     */
    static final String JSON = "{\"task\":\"t7\",\"userId\":\"u1\",\"device\":\"d1\",\"title\":\"Come back\",\"msg\":\"Chips wait\"}";
    /**
     * A blocking queue, since the handler runs on the server's threads while tests poll it with a
     * timeout.
     */
    final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    AppActivity activity;
    Application app;
    HttpServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            reports.add(ex.getRequestURI().toString());
            // A length of -1 sends the response with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        prefs = app.getSharedPreferences("AE_Notification", 0);
        // commit writes synchronously, so the host is stored before any test schedules an alarm.
        prefs.edit().putString("Ntfct_Report_Host", "127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Sends the alarm's PendingIntent with code 0 and no fill-in intent, then idles the main
     * looper so the broadcast is handled.
     */
    void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send(app, 0, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void countdownPostsNotificationAndReportsDailyShow() throws Exception {
        long before = System.currentTimeMillis();
        // With id 3, 60 and 0: a one-shot alarm at least 60000 ms ahead, and a notification posted
        // under id 3.
        NtfctProxy.getInstance().startCountdownNotification(3, 60, 0, JSON);
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(0, alarm.interval);
        assertTrue(alarm.triggerAtTime >= before + 60000);
        // Android 12 refuses a PendingIntent that states no mutability.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        fire(alarm);

        Notification n = notifications().getNotification(3);
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chips wait", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default_channel", n.getChannelId());
        assertNotNull(notifications().getNotificationChannels().stream()
                .filter(c -> c.getId().equals("default_channel")).findFirst().orElse(null));
        // The report comes asynchronously, so the poll waits up to 10 s for it.
        assertEquals("/Game/FcmPush/DailyShow?userid=u1&taskid=t7&device=d1", reports.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void repeatingAlarmReportsFcmCallbackThenKeepsTwoHourRule() throws Exception {
        NtfctProxy.getInstance().startCountdownNotification(4, 10, 3600, JSON);
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // An interval of 3600 becomes a repeating alarm of 3600000 ms.
        assertEquals(3600000, alarm.interval);
        // A push round sends the alarm's broadcast with "fcm" set; the immutable alarm takes no fill-in.
        app.sendBroadcast(new Intent(shadowOf(alarm.operation).getSavedIntent()).putExtra("fcm", true));
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications().size());
        assertEquals("/Game/FcmPush/FcmCallback?userid=u1&taskid=t7&device=d1", reports.poll(10, TimeUnit.SECONDS));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fire(alarm);
        // A regular fire soon after the push-driven showing posts nothing.
        assertEquals(0, notifications().size());
    }

    @Test
    public void disabledOrIncompleteScheduleShowsNothing() throws Exception {
        // A schedule without device, title and msg sets no alarm at all.
        NtfctProxy.getInstance().startCountdownNotification(5, 10, 0, "{\"task\":\"t7\",\"userId\":\"u1\"}");
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // With "Ntfct_Enable" false the alarm is still set, but firing it posts nothing.
        prefs.edit().putBoolean("Ntfct_Enable", false).commit();
        NtfctProxy.getInstance().startCountdownNotification(5, 10, 0, JSON);
        fire(alarms().getNextScheduledAlarm());
        assertEquals(0, notifications().size());
    }

    @Test
    public void cancelNotificationAndCancelAll() throws Exception {
        NtfctProxy.getInstance().startCountdownNotification(1, 10, 0, JSON);
        NtfctProxy.getInstance().startCountdownNotification(2, 10, 0, JSON);
        NtfctProxy.getInstance().startCountdownNotification(12, 10, 0, JSON);
        NtfctProxy.getInstance().CancelNotification(1);
        // Cancelling id 1 removes only its alarm, leaving ids 2 and 12.
        assertEquals(2, alarms().getScheduledAlarms().size());

        fire(alarms().getScheduledAlarms().get(0));
        assertEquals(1, notifications().size());
        NtfctProxy.getInstance().CancelAll();
        assertEquals(0, notifications().size());
        // CancelAll covers ids 0 to 9 only.
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The alarm's request code equals the notification id, which is how 12 is told apart.
        assertEquals(12, shadowOf(alarms().getScheduledAlarms().get(0).operation).getRequestCode());
    }

    @Test
    public void reminderServicePostsItsNotificationAndIsNotStartedTwice() {
        // Creates the service and delivers one start with flags 0 and startId 1.
        Robolectric.buildService(AERemindService.class, new Intent(app, AERemindService.class)).create().startCommand(0, 1);
        Notification n = notifications().getNotification(1111);
        assertEquals("title1", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body1", n.extras.getString(Notification.EXTRA_TEXT));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AERemindService.class);
        // The service is listed as already running. Starts recorded during activity setup are
        // cleared, so any new start would show up below.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        shadowOf(app).clearStartedServices();
        AERemindService.startService(activity);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
