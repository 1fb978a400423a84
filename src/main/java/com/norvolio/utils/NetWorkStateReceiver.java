/*
 * Tracks whether Wi-Fi and mobile data are connected by rescanning all networks on each
 * connectivity broadcast. It keeps the results in two public flags that DeviceUtil reads through
 * the shared instance from getInstance. A change in those flags reaches onWIFIDisconnected only
 * once SFSSDKManager reports that its setup is done.
 */
package com.norvolio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.norvolio.network.smartfox.SFSSDKManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 监听网络状态变化
 *
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
  private String TAG = NetWorkStateReceiver.class.getName();
  
  public Cocos2dxActivity mContext = null;
  public boolean lastWIFIStatus = false;
  public boolean lastMobileStatus = false;
  
  private static NetWorkStateReceiver sInstance;
  
  /**
   * Creates the instance lazily on first use. init registers this same object and the DeviceUtil
   * network helpers read it, so they all see one pair of flags.
   */
  public static NetWorkStateReceiver getInstance() {
    if (sInstance == null) {
      sInstance = new NetWorkStateReceiver();
    }
    
    return sInstance;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    LogUtil.i(TAG, "网络状态发生变化 " + intent.getAction());
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    System.out.println("API level 大于23");
    //获取所有网络连接的信息
    Network[] networks = connectivityManager.getAllNetworks();
    //用于记录是否连接上网络
    boolean wifiConnected = false;
    boolean mobileConnected = false;
    //通过循环将网络信息逐个取出来
    for (int i = 0; i < networks.length; i ++) {
        //获取ConnectivityManager对象对应的NetworkInfo对象
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
        if(networkInfo != null) {
            // A type that appears on several networks counts as connected if any one of them is
            // connected.
            if (networkInfo.getTypeName().equals("WIFI")) {
            	wifiConnected |= networkInfo.isConnected();
            } else if (networkInfo.getTypeName().equals("MOBILE")) {
            	mobileConnected |= networkInfo.isConnected();
            }
        }
    }
    
    System.out.println("lastWifi:" + this.lastWIFIStatus + "-curWifi:" + wifiConnected + "-lastMobile:" + this.lastMobileStatus + "-curMobile:" + mobileConnected + "-smartfoxConnected:" + SFSSDKManager.getInstance().isConnected());
    // Fires when Wi-Fi changes either way, or when Wi-Fi is down and mobile changes. For example,
    // Wi-Fi going from up to down fires, while a mobile change with Wi-Fi still up does not.
    if ((lastWIFIStatus != wifiConnected) || (!wifiConnected && lastMobileStatus != mobileConnected)) {
    	if (SFSSDKManager.getInstance().isSFSInit())
    		onWIFIDisconnected();
    }
    
    // The new state is stored only after the comparison, so the next broadcast compares against
    // this one.
    lastWIFIStatus = wifiConnected;
    lastMobileStatus = mobileConnected;
}

  private void updateNetworkType(boolean curWIFIStatus, boolean curMobileStatus) {
  }

  private void onWIFIDisconnected() {
  }
  
  /**
   * Both flags stay false until onReceive first runs, so this reports false before any broadcast.
   */
  public boolean hasNetwork() {
    return lastWIFIStatus || lastMobileStatus;
  }
}
