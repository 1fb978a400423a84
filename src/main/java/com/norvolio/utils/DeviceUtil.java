/*
 * Static helpers for device details, network state, notification settings, store pages and
 * sharing, most of which go through the activity stored by init, so init must run before any
 * helper that touches mContext, mTelephonyManager or mVibrator. The network answers come from the
 * shared NetWorkStateReceiver, which init registers for connectivity broadcasts, so the same flags
 * serve getNetworkType and hasNetwork. A layout listener, also added by init, records the first
 * visible window height and turns any later change into the fraction returned by
 * getSoftKeyboardHeightPercent. The device id is read from Cocos2dx local storage or the platform
 * id, then cached in mOpenUDID.
 */
package com.norvolio.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.games.card.poker.hearts.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class DeviceUtil {
	
	static String TAG = "DeviceUtil";
	
	static Cocos2dxActivity mContext;
	static TelephonyManager mTelephonyManager;
	static Vibrator mVibrator;
	/**
	 * Empty until getmOpenUDID stores a fetched id; if the fetch itself yields an empty string,
	 * the next call fetches again.
	 */
	static String mOpenUDID = "";
	
	/**
	 * Returns the cached id and calls getOpenUDID only while the cache is empty, so storage and
	 * settings are normally read once per process.
	 */
	public static String getmOpenUDID(){
		if(mOpenUDID.isEmpty()){
			mOpenUDID = getOpenUDID();
		}
		
		return mOpenUDID;
	}
	
	/**
	 * Must be called before any other method here; stores the activity and grabs the telephony and
	 * vibrator services once, creates the notification channel, registers the network receiver
	 * and starts watching the visible window height.
	 */
	static public void init(Cocos2dxActivity context) {
		mContext = context;
		
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Notification channels exist only from API 26; creating a channel again with the same id
		// does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.getSystemService(NotificationManager.class).createNotificationChannel(
					new NotificationChannel(context.getString(R.string.default_notification_channel_id), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The connectivity broadcast comes from the system, which still reaches a receiver that is
		// not exported; other apps cannot fake it.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(NetWorkStateReceiver.getInstance(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(NetWorkStateReceiver.getInstance(), filter);
		}
		// The listener reads mContext, so it has to be added after mContext is assigned at the top
		// of this method.
		context.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
	}
	
	/**
	 * Unlike most helpers here, this one checks mContext first, so calling it before init does
	 * nothing instead of throwing.
	 */
	public static void firstSceneLoaded() {
		if(mContext != null) {
			mContext.setFirstSceneLoaded(true);
		}
	}
	
	public static void setCrashReportUserId(String user_id) {
	}
	
	public static void putCrashReportUserData(String key, String value) {
	}
	
	/**
	 * Runs on every global layout pass. The first pass, with mWindowHeight still zero, stores the
	 * visible height as the baseline. Later passes with a different height store the covered
	 * share, e.g. baseline 2000 and visible 1200 give (2000 - 1200) / 2000 = 0.4. When the height
	 * returns to the baseline nothing is written, so keyboardHeightPercent keeps its last value.
	 */
	private static ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =  new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			int windowHeight = r.height();
			
			if (mWindowHeight == 0) {
				mWindowHeight = windowHeight;
			} else {
				if (mWindowHeight != windowHeight) {
					int softKeyboardHeight = mWindowHeight - windowHeight;
					keyboardHeightPercent = (float)softKeyboardHeight / (float)mWindowHeight;
					
					System.out.println("SoftKeyboard height = " + softKeyboardHeight + "Window height = " + mWindowHeight);
				}
			}
		}
	};
	
	/**
	 * Zero means no baseline yet; it is set once by the first layout pass and not changed
	 * afterwards.
	 */
	static int mWindowHeight;
	
	/**
	 * Needs init, since NotificationManagerCompat is built from mContext.
	 */
	public static boolean areNotificationsEnabled() {
		NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
		return manager.areNotificationsEnabled();
	}

	/**
	 * Tries the per-app notification settings screen first; if no activity handles that action, it
	 * opens the app details page for this package instead.
	 */
	public static void goToNotificationSetting() {
		try {
		    Intent intent = new Intent();
		    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		    // These extras name the app for the notification settings screen: the official one
		    // from Android 8 on, the other two before it.
		    intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
		    intent.putExtra("app_package", mContext.getPackageName());
		    intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
		    mContext.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			Log.d(TAG, e.getMessage() + "\n" + e.getStackTrace());
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            mContext.startActivity(intent);
		}
	}
	
	/**
	 * Reads the receiver's last recorded flags. Wi-Fi wins when both are up, and before any
	 * broadcast has been handled both are false, which gives "Offline".
	 */
	public static String getNetworkType() {
		boolean lastWIFIStatus = NetWorkStateReceiver.getInstance().lastWIFIStatus;
		boolean lastMobileStatus = NetWorkStateReceiver.getInstance().lastMobileStatus;

		if (lastWIFIStatus) {
			return "WiFi";
		} else if (lastMobileStatus) {
			return "Cellular";
		} else {
			return "Offline";
		}
	}

	public static boolean hasNetwork() {
		return NetWorkStateReceiver.getInstance().hasNetwork();
	}
	
	/**
	 * Null or empty names return false without a lookup. Otherwise getApplicationInfo throws
	 * NameNotFoundException for an unknown package, and the GET_UNINSTALLED_PACKAGES flag also
	 * counts a package that was removed but kept its data.
	 */
	private static boolean checkApkExist(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			Log.d(TAG, info.toString());

			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, e.toString());

			return false;
		}
	}

	/**
	 * Builds one ACTION_SEND intent, pinned to com.whatsapp only when checkApkExist finds that
	 * package and otherwise left to any handler. With a non-empty strPhotoName, the image is
	 * copied into the cache and attached. If the file is missing or unreadable, or the copy
	 * throws, the method returns without starting anything.
	 */
	public static void sendWhatsAppMessage(String WhatsAppMsg, String strPhotoName) throws UnsupportedEncodingException {

		final String appName = "com.whatsapp";
		final String intentName = "android.intent.action.SEND";

		Intent shareIntent = new Intent();

		shareIntent.setAction(intentName);
		if (checkApkExist(appName)) {
			shareIntent.setPackage(appName);
		}

		// Spaces become '+' and '#' becomes %23 before the [%@] marker becomes a space, so the
		// marker's space survives: "a b[%@]#1" becomes "a+b[%@]#1", then "a+b[%@]%231", then "a+b
		// %231".
		while(WhatsAppMsg.indexOf(" ")!=-1){
			WhatsAppMsg=WhatsAppMsg.replace(" ", "+");
		}
		while(WhatsAppMsg.indexOf("#")!=-1){
			WhatsAppMsg=WhatsAppMsg.replace("#", "%23");
		}
		while(WhatsAppMsg.indexOf("[%@]")!=-1){
			WhatsAppMsg=WhatsAppMsg.replace("[%@]", " ");
		}
		/** Add message to intent */
		shareIntent.putExtra(Intent.EXTRA_TEXT, WhatsAppMsg);

		shareIntent.setType("text/plain");


		if(!strPhotoName.equals("")){
			File sdFile=new File(strPhotoName);
			// The current time in milliseconds goes into the name, so each share writes a new
			// cache file.
			String FileName="ScreenShoot"+ new Date().getTime() +".png";
			// The copy stays in the app's cache, which FileProvider shares as a content URI.
			File shareFile = new File(mContext.getCacheDir(), FileName);
			//复制图片
			try{
				if(sdFile.exists() && sdFile.isFile() && sdFile.canRead()){
					int bytesum = 0;
					int byteread = 0;
					try (InputStream inStream = new FileInputStream(strPhotoName);
						 FileOutputStream fs = new FileOutputStream(shareFile)) {
						// Copies in 1444-byte chunks until read returns -1; bytesum only feeds the
						// printed running total.
						byte[] buffer=new byte[1444];
						while((byteread = inStream.read(buffer)) != -1){
							bytesum=bytesum+byteread;
							System.out.println(bytesum);
							fs.write(buffer,0,byteread);
						}
					}
				}
				else{
					return;
				}
			}
			catch (Exception e) {
				System.out.println("复制WhatsApp分享图出错");
				e.printStackTrace();
				return;
			}
			// A failed copy returned above, as a missing image does, so the stream is the whole copy.
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", shareFile));
			shareIntent.setType("image/png");
			// setFlags replaces any earlier flags on the intent; the read grant lets the receiving
			// app open the content URI.
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		/**
		 * Start the share activity; it targets WhatsApp when WhatsApp is installed
		 */
		mContext.startActivity(shareIntent);
	}
	
	public static boolean checkGooglePlayExist() {
		return checkApkExist("com.android.vending");
	}
	
	/**
	 * Needs init, because mVibrator is fetched there.
	 */
	public static void vibrate(int milliseconds) {
		mVibrator.vibrate(milliseconds);
	}
	
	/**
	 * With the isAmazon flag set, it opens the amzn scheme for this package and only logs if
	 * nothing handles it. Otherwise getPackageInfo throws when com.android.vending is absent, and
	 * that exception or a failed launch of its URL handler lands in the catch, which opens the web
	 * store page for the same package.
	 */
	public static void openMarket() {
		if (AmazonInAppPurchaseUtil.isAmazon) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + mContext.getPackageName()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception e) {
				LogUtil.e(TAG,"amazon open market fail.");
			}
		} else {
			String url = "market://details?id=" + mContext.getPackageName();
			try {
				mContext.getPackageManager().getPackageInfo("com.android.vending", 0);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
				mContext.startActivity(intent);
			} catch (Exception e) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
						+ mContext.getPackageName())));
			}
		}
	}
	
	/**
	 * Produces brand-model, a space, then SDK level-release, e.g. "brand-model 33-13" for SDK_INT
	 * 33 and RELEASE "13".
	 */
	public static String getDeviceModel() {
		String modelString = android.os.Build.BRAND + "-" + android.os.Build.MODEL + " " + android.os.Build.VERSION.SDK_INT + "-" + android.os.Build.VERSION.RELEASE;
		return modelString;
	}
	
	/**
	 * Returns the country part of the primary locale, e.g. "US" for en_US. API 24 and later read
	 * the first entry of the locale list, and older versions read the single locale field.
	 */
	public static String getCountryZipCode(){
	    String CountryZipCode = "";
	    Locale locale = null;
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
	        locale = mContext.getResources().getConfiguration().getLocales().get(0);
	    }else{
	        locale= mContext.getResources().getConfiguration().locale;
	    }
	    CountryZipCode = locale.getCountry();
	    return CountryZipCode;
	}

	/**
	 * Returns versionName for this package, or "unknown version" when the lookup throws.
	 */
	public static String getAppVersion() {
		String version = "unknown version";
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}
	
	/**
	 * Returns the id saved in Cocos2dx local storage. When none is saved, it reads ANDROID_ID and
	 * saves it, so later calls and later launches get the same value while that storage is kept.
	 */
	public static String getOpenUDID() {
	
			String openUDID = Cocos2dxLocalStorage.getItem("NorvoLio_Device_ID");
			if (openUDID == null) {
				openUDID = Settings.Secure.getString(
						mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				
				Cocos2dxLocalStorage.setItem("NorvoLio_Device_ID", openUDID);
			}
		
		return openUDID;
	}

	/**
	 * Returns null when the Wi-Fi service gives no connection info.
	 */
	private static String getMacAddress() {
		String macAddress = null;
		WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (null != wifiInfo) {
			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}

	/**
	 * True exactly when isSensorLight finds no light sensor.
	 */
	public static boolean isSimulator() {
		boolean result = !isSensorLight();
		Log.d("DeviceTuil","This is Simulator = "+isSensorLight());
		return result;
	}
	
	public static boolean isSensorLight() {
		SensorManager myManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

		Sensor mySensor = myManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		if (mySensor != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes a JSON-shaped object by hand. It holds seven Build fields as quoted strings, then the
	 * GL renderer, then whether the shared folder path exists, then sensor_light. Every entry
	 * except the last ends with a comma, so the closing brace can follow directly.
	 */
	public static String getDeviceDetail() {
	    StringBuilder builder = new StringBuilder();
        builder.append("{");

        // 设备信息
        builder.append("\"");
        builder.append("Build.PRODUCT");
        builder.append("\":");
        builder.append("\"");
        builder.append(Build.PRODUCT);
        builder.append("\",");

        builder.append("\"");
        builder.append("Build.MANUFACTURER");
        builder.append("\":");
        builder.append("\"");
        builder.append(Build.MANUFACTURER);
        builder.append("\",");

        builder.append("\"");
        builder.append("Build.BRAND");
        builder.append("\":");
        builder.append("\"");
        builder.append(Build.BRAND);
        builder.append("\",");

        builder.append("\"");
        builder.append("Build.DEVICE");
        builder.append("\":");
        builder.append("\"");
        builder.append(Build.DEVICE);
        builder.append("\",");

        builder.append("\"");
        builder.append("Build.MODEL");
        builder.append("\":");
        builder.append("\"");
        builder.append(Build.MODEL);
        builder.append("\",");

        builder.append("\"");
        builder.append("Build.HARDWARE");
        builder.append("\":");
        builder.append("\"");
        builder.append(Build.HARDWARE);
        builder.append("\",");

        builder.append("\"");
        builder.append("Build.FINGERPRINT");
        builder.append("\":");
        builder.append("\"");
        builder.append(Build.FINGERPRINT);
        builder.append("\",");

		// Cheat Test: GL renderer name
        try {
            // The call that can throw runs before any append, so a failure drops the whole entry
            // and leaves no partial key.
            String glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
            builder.append("\"");
            builder.append("GL_RENDERER");
            builder.append("\":");
            builder.append("\"");
            builder.append(glRenderer);
            builder.append("\",");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Cheat Test: Windows sharing folder
        try {
            // The path is built before anything is appended, so an exception skips the entry
            // entirely; the exists() result is written unquoted, as true or false.
            File moreFolder = new File(Environment.getExternalStorageDirectory().toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder");
            builder.append("\"");
            builder.append("Share.Folder");
            builder.append("\"");
            builder.append(":");
            builder.append(moreFolder.exists());
            builder.append(",");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Comes last and has no trailing comma, because the closing brace follows it.
        builder.append("\"sensor_light\":");
        builder.append(isSensorLight());
		
		builder.append("}");
		
		return builder.toString();
	}

	public static void openStorePage(String url) {
		if(url.indexOf("market://details?id=")!=-1){
			try {
				mContext.getPackageManager().getPackageInfo("com.android.vending", 0);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
				mContext.startActivity(intent);
			} catch (Exception e) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
						+ url.substring(url.indexOf("market://details?id=")+20))));
			}
		}
		else{
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	
	/**
	 * Written only by the layout listener; it stays 0 until the visible height first differs from
	 * the baseline.
	 */
	static float keyboardHeightPercent;
	public static float getSoftKeyboardHeightPercent() {
		return keyboardHeightPercent;
	}
	
}
