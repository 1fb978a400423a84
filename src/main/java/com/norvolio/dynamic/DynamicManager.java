/*
 * Bridges Cocos2d-x script calls to the Play Core split-install API. It maps game feature IDs to
 * dynamic module names and checks or requests installs through one shared SplitInstallManager.
 * Progress, install results and launch completion go back to the script side as IDynamic callbacks
 * run on the GL thread. onCreate must run first, because it builds the manager, the
 * DynamicStateListener that tracks the single active install, and the ID map that every other
 * method reads. Install and launch requests move onto the UI thread and refuse to start while the
 * listener reports a download. Launching an installed module opens an activity whose result comes
 * back through onActivityResult.
 */
package com.norvolio.dynamic;

import android.app.Activity;
import android.content.Intent;

import com.norvolio.utils.LogUtil;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class DynamicManager {
	private static final String TAG = DynamicManager.class.getName();
	
	// Feature 名称与库名称映射
	private Map<String, String> featureMap;
	
    // 安装请求Code
    private static final int FEATURE_INSTALL_REQUEST_CODE = 101;
    // 激活Feature请求code
	private static final int FEATURE_LOAD_REQUEST = 102;
	
	/**
	 * Created lazily by getInstance; its fields stay null until onCreate is called.
	 */
	private static DynamicManager sIntance = null;
	private Cocos2dxActivity mActivity;
	// 动态化安装管理器
	private SplitInstallManager manager;
	// 动态化安装监听器
	DynamicStateListener listener = null;
	
	/**
	 * 单例模式
	 */
	public static DynamicManager getInstance(){
		if(sIntance == null) {
			sIntance = new DynamicManager();
		}
		return sIntance;
	}
	
	/**
	 * True from the moment launchNewFeature hands an installed module to the listener until
	 * onFeatureLaunchFinish, or a cancelled install confirmation, clears it; it stops repeated
	 * launch calls from opening the launch activity twice.
	 */
	private boolean isLaunching = false;
	
	/**
	 * 初始化动态化安装
	 */
	public void onCreate(final Cocos2dxActivity activity) {
		// Used to post work to the UI and GL threads; the later methods dereference this field or
		// the map and manager set below, so calling them before onCreate fails with
		// NullPointerException.
		mActivity = activity;
		// 创建SplitInstallManager实例
		manager = SplitInstallManagerFactory.create(activity);
		// 创建监听器
		listener = new DynamicStateListener(activity, manager);
		// 注册监听器
		manager.registerListener(listener);
		
		// 添加各个动态化Feature及与之对应的Feature 名称
		featureMap = new HashMap<>();
		// Keys are the IDs the script side passes in, and values must equal the module names
		// reported by getInstalledModules; for an ID missing here the install and launch methods
		// return without doing anything and isNewFeatureInstall returns false.
		featureMap.put("casinowar", "feature_casino_war");
		featureMap.put("deluxe", "feature_deluxe");
		featureMap.put("onlivebet", "feature_online_bet");
		featureMap.put("rummy", "feature_rummy");
		featureMap.put("texas", "feature_texas");
		featureMap.put("tournament", "feature_tour");
		featureMap.put("nolimit", "feature_no_limit");
		featureMap.put("private", "feature_private");
	}

	/**
	 * 激活模块的结果回调
	 * @param requestCode Request码
	 * @param resultCode 结果码
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only codes 101 and 102 are handled, and they must match the codes DynamicStateListener
		// uses. For 101 only RESULT_CANCELED acts: declining the large-download confirmation ends
		// the install as failed. For 102 any result code counts as a finished launch of the
		// feature the listener last recorded.
		LogUtil.d(TAG, "onActivityResult  State: " + requestCode);
        // 启动Feature，或者选择安装
        if (requestCode == FEATURE_LOAD_REQUEST || requestCode == FEATURE_INSTALL_REQUEST_CODE) {
            if (requestCode == FEATURE_INSTALL_REQUEST_CODE) {
	            // 用户取消了大文件下载确认
	            if (resultCode == Activity.RESULT_CANCELED) {
	                isLaunching = false;
	                listener.onFeatureDownFail();
	            }
	        } else { // requestCode == FEATURE_LOAD_REQUEST
	        	// 激活Feature后通知Cocos2dx端
	        	onFeatureLaunchFinish(listener.getFeatureID());
	        }
        }
        return;
	}

	public void onPause() {
	}

	public void onResume() {
	}
	
	/**
	 * 检测是否有Feature处于下载状态
	 */
	public boolean isNewFeatureDownloading() {
		LogUtil.d(TAG, "Feature Task Down State: " + listener.isDownloading());
		return listener.isDownloading();
	}
	
	/**
	 * 检测Feature是否已经安装
	 * @param featureID Feature名称
	 * @return 已安装返回true，未安装返回false
	 */
	public boolean isNewFeatureInstall(String featureID) {
		if(!featureMap.containsKey(featureID)) {
			return false;
		}
		String featureName = featureMap.get(featureID);
		// The answer comes from the manager's installed set, not from the listener's flags, so it
		// does not depend on whether the install was requested here.
		boolean isInstall = manager.getInstalledModules().contains(featureName);
		LogUtil.d(TAG, "Feature: " + featureName + " Install: " + isInstall);
		return isInstall;
	}
	/**
	 * 安装Feature
	 * @param featureID Feature名称
	 */
	public void installNewFeature(final String featureID) {
		if (!featureMap.containsKey(featureID)) {
			return;
		}
		// The download check and the request run later on the UI thread, so the caller returns
		// before the install starts and cannot tell whether it was ignored.
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "Start Install Request: " + featureID);
                // 检测是否有Feature正在安装，有则返回
                if (isNewFeatureDownloading()) {
                	return;
                }
                // 向对应Feature名称库发送下载安装请求
                String featureName = featureMap.get(featureID);
                // startInstallFeature records this ID and sets the listener's downloading flag,
                // which makes later install and launch calls return early until the session
                // succeeds or fails.
                listener.startInstallFeature(featureID, featureName);
            }
        });
	}
	
	/**
	 * 进入Feature
	 * @param featureID Feature名称
	 */
	public void launchNewFeature(final String featureID) {
		if (!featureMap.containsKey(featureID)) {
			return;
		}
		// Example: for "texas" with feature_texas installed and no launch pending, the listener
		// opens the launch activity; if it is not installed, the call falls through to
		// installNewFeature, which posts a second UI-thread task and does not set isLaunching.
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 检测是否有Feature正在安装，有则返回
                if (isNewFeatureDownloading()) {
                	LogUtil.d(TAG, "launchNewFeature: is Downloading!");
                	return;
                }
                String featureName = featureMap.get(featureID);
                // 判断Feature是否已经安装
                if (manager.getInstalledModules().contains(featureName)) {
                	LogUtil.d(TAG, "launchNewFeature: has been install " + featureID + " isLaunching: " + isLaunching);
                	// A second launch before onFeatureLaunchFinish is dropped with no callback to
                	// the script side.
                	if (!isLaunching) {
                		isLaunching = true;
                        // 已经安装，进入Feature
                        listener.startLaunchFeature(featureID, featureName);
					}
                }else {
                	LogUtil.d(TAG, "launchNewFeature: not been install " + featureID);
                	// 未安装，开始安装
                	installNewFeature(featureID);
                }
            }
        });
	}
	
	/**
	 * 回调Cocos2dx端安装进度
	 * @param strFeatureID Feature名称
	 * @param down 已经下载的文件大小
	 * @param total 文件总大小
	 */
	public void onFeatureDownUpdate(final String strFeatureID,final long down,final long total) {
		// The feature ID is wrapped in single quotes and the byte counts are inserted as plain
		// numbers, e.g. IDynamic.onFeatureInstallUpdate('rummy',1048576,4194304).
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("IDynamic.onFeatureInstallUpdate('"+strFeatureID+"',"+down+","+total+")");
			}
		});
	}
	
	/**
	 * 回调Cocos2dx端安装完成通知
	 * @param strFeatureID Feature名称
	 * @param isSucc 下载是否成功
	 */
	public void onFeatureDownFinish(final String strFeatureID, final boolean isSucc) {
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// isSucc becomes the literal true or false in the script call.
				Cocos2dxJavascriptJavaBridge.evalString("IDynamic.onFeatureInstallFinish('"+strFeatureID+"',"+isSucc+")");
			}
		});
	}
	/**
	 * 回调Cocos2dx端Feature激活完成
	 * @param strFeatureID Feature名称
	 */
	public void onFeatureLaunchFinish(final String strFeatureID) {
		// Cleared before the GL task is posted, so a launch request arriving before that task runs
		// is accepted again.
		isLaunching = false;
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "onFeatureLaunchFinish State: " + strFeatureID);
				Cocos2dxJavascriptJavaBridge.evalString("IDynamic.onFeatureLaunchFinish('"+strFeatureID+"')");
			}
		});
	}
}
