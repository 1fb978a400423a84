package com.norvolio.utils;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Thin wrappers that make single platform calls in one place.
 */
public final class DeviceUtil$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static Intent m(Cocos2dxActivity cocos2dxActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        // Registers the receiver using the flags given in i.
        return cocos2dxActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Object m(Cocos2dxActivity cocos2dxActivity, Class cls) {
        return cocos2dxActivity.getSystemService(cls);
    }
}
