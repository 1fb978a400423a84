/*
 * Tracks one feature install at a time for DynamicManager. It records the feature ID and module
 * name being handled, then either sends a split-install request or opens the launch activity. It
 * follows session state updates from the SplitInstallManager it is registered on, acting only on
 * updates whose session ID matches the one stored from the install task's success callback.
 * Progress, success and failure go out through static DynamicHelper calls keyed by the recorded
 * feature ID, and the success and failure paths clear the downloading flag that DynamicManager
 * checks before starting new work.
 */
package com.norvolio.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.norvolio.utils.LogUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.R;

public class DynamicStateListener implements SplitInstallStateUpdatedListener {

	private static final String TAG = DynamicStateListener.class.getName();
    // 安装请求Code
    private static final int FEATURE_INSTALL_REQUEST_CODE = 101;
    /**
     * These codes must match the ones DynamicManager.onActivityResult checks: 101 is used for the
     * large-download confirmation and 102 for the launch activity.
     */
    private static final int FEATURE_LOAD_REQUEST = 102;
    
    private Activity activity;
    
    private SplitInstallManager  manager;
    // 当前安装请求的会话ID，用于过滤状态回调
    private int mySessionId;
    // 保证同一时刻Feature不会重复下载的标志
    private boolean isDownloading;
    // 记录下载中的Feature名称
    private String featureID;
    /**
     * Module name used in the SplitInstallRequest; the callbacks report featureID, not this.
     */
    private String featureName;
    // 记录Feature名称及与之对应的描述
    private Map<String, String> featureDownDescMap;
    
    /**
     * Feature下载监听器
     * @param activity coco2dx activity对象
     * @param manager 动态化下载管理器
     */
    public DynamicStateListener(Activity activity, SplitInstallManager  manager){
        this.activity = activity;
        this.manager = manager;
        // 当前无Feature下载
        this.isDownloading = false;
        
        // 初始化对应的描述名称
        this.featureDownDescMap = new HashMap<>();
        // Keys mirror DynamicManager's feature IDs; the value is the localized text passed to the
        // launch activity, and an unmapped ID gives a null extra.
        featureDownDescMap.put("casinowar", activity.getString(R.string.feature_casino_war));
        featureDownDescMap.put("deluxe", activity.getString(R.string.feature_deluxe));
        featureDownDescMap.put("onlivebet", activity.getString(R.string.feature_online_bet));
        featureDownDescMap.put("rummy", activity.getString(R.string.feature_rummy));
        featureDownDescMap.put("texas", activity.getString(R.string.feature_texas));
        featureDownDescMap.put("tournament", activity.getString(R.string.feature_tournament));
        featureDownDescMap.put("nolimit", activity.getString(R.string.feature_no_limit));
        featureDownDescMap.put("private", activity.getString(R.string.feature_private));
    }
    
    /**
     * 进入Feature
     * @param featureID Feature名称
     * @param featureName Feature对应的库名称
     */
	public void startLaunchFeature(final String featureID,final String featureName) {
		// 记录要安装Feature名称
        this.featureID = featureID;
        // The downloading flag is cleared even though nothing is downloaded here, so a launch
        // never leaves later install checks blocked.
        this.featureName = featureName;
        
        // 表示下载完成，可以进入
        this.isDownloading = false;
        // 根据请求码启动Activity
        Intent intent = new Intent(activity, FeatureDownSuccActivity.class);
        // The extra carries the localized description, not the ID; the activity's result returns
        // to DynamicManager.onActivityResult under code 102.
        intent.putExtra("Feature_ID", this.featureDownDescMap.get(this.featureID));
		activity.startActivityForResult(intent, FEATURE_LOAD_REQUEST);
	}
	
	/**
	 * 安装Feature
	 * @param featureID Feature 名称
	 * @param featureName Feature对应的库名称
	 */
	public void startInstallFeature(String featureID, String featureName) {
		// 记录要安装Feature名称
        this.featureID = featureID;
        // The flag is set before the request goes out so that DynamicManager rejects a second call
        // in the meantime; the already-installed path, a rejected request, a failed confirmation
        // and the INSTALLED, CANCELED and FAILED states clear it.
        this.featureName = featureName;
        
        // 控制检测下载Feature
        this.isDownloading = true;
        // 检测Feature是否已经安装
        if (DynamicHelper.isNewFeatureInstall(featureID)) {
        	// 已安装则认为安装成功
        	onFeatureDownSucc();
		}else {
			// 创建安装Feature请求
	        SplitInstallRequest request =
	                SplitInstallRequest
	                        .newBuilder()
	                        .addModule(this.featureName)
	                        .build();
	        
	        // 发送安装Feature请求
	        manager
	                .startInstall(request)
	                .addOnSuccessListener(new OnSuccessListener<Integer>(){
	                    // onStateUpdate acts only on updates whose session ID equals the value
	                    // stored here.
	                    @Override
	                    public void onSuccess(Integer sessionId) {
	                        // 记录会话ID
	                    	DynamicStateListener.this.setSessionID(sessionId);
	                    }
	                })
	                .addOnFailureListener(new OnFailureListener(){
	                    // A request rejected by the install service is reported to the script side
	                    // as a failed download.
	                    @Override
	                    public void onFailure(Exception exception) {
	                        // 控制检测下载安装Feature失败
	                        onFeatureDownFail();
	                    }
	                });
		}
	}
	
	@Override
	public void onStateUpdate(SplitInstallSessionState state) {
		// 只处理当前会话的状态
        if (state.sessionId() == mySessionId) {
            // DOWNLOADING forwards byte counts, INSTALLED reports success, CANCELED and FAILED
            // report failure, and PENDING, DOWNLOADED and INSTALLING only log; statuses not
            // listed, such as CANCELING, do nothing.
            switch (state.status()) {
                case SplitInstallSessionStatus.DOWNLOADING:
					// Both counts are forwarded unchanged, e.g. 2097152 of 8388608 bytes goes out
					// as (2097152, 8388608), so the script side computes any percentage.
					long totalSize = state.totalBytesToDownload();
					long downloadProgress = state.bytesDownloaded();
					// 更新进度
					LogUtil.d(TAG, String.format(Locale.getDefault(), "%d of %d bytes downloaded.",
					        downloadProgress, totalSize));
					// 回调进度
					onFeatureDownUpdate(downloadProgress, totalSize);
					break;

                case SplitInstallSessionStatus.INSTALLING:
                	LogUtil.d(TAG, "Installing feature");
                	break;
                	
                case SplitInstallSessionStatus.INSTALLED:
                	LogUtil.d(TAG, "Installed - Feature is ready");
                	// Success is reported here and not at DOWNLOADED, because the module is usable
                	// only once installed.
                	onFeatureDownSucc();
                    break;
                    
                case SplitInstallSessionStatus.PENDING:
                	LogUtil.d(TAG, "Installation pending");
                	break;
                	
                case SplitInstallSessionStatus.DOWNLOADED:
                	// 下载已完成，进入安装等待状态
                	LogUtil.d(TAG, "Download Complete");
                	break;
                	
                case SplitInstallSessionStatus.CANCELED:
                	LogUtil.d(TAG, "Installation cancelled");
                	// 控制检测 安装取消
                	onFeatureDownFail();
                	break;
                	
                case SplitInstallSessionStatus.FAILED:
                	LogUtil.d(TAG, "Installation Failed. Error code: " + state.errorCode());
                	// 控制检测 安装失败
                	onFeatureDownFail();
                	break;
                	
                case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                	LogUtil.d(TAG, "Large Feature Module. Requesting Confirmation");
                	// The dialog result returns to the activity under code 101; on cancel
                	// DynamicManager calls onFeatureDownFail, while on acceptance the session goes
                	// on and later updates arrive here.
                	try {
                        // Display a confirmation
                	    // 请求大文件安装下载的请求控制
                		this.manager.startConfirmationDialogForResult(state, activity, FEATURE_INSTALL_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                    	// If the dialog cannot be shown, the install ends as failed.
                    	LogUtil.d(TAG, "Confirmation Request Failed.");
                    	onFeatureDownFail();
                    }
                	break;
            }
        }
	}
	
	/**
	 * Feature 下载和安装Feature 失败重置下载状态，并回调安装失败监听
	 */
	public void onFeatureDownFail() {
		// Reports using the last recorded featureID, which is null if no install or launch has
		// been started yet.
		isDownloading = false;
		DynamicHelper.onFeatureDownFinish(featureID, false);
	}
	
	/**
	 * Feature 下载和安装Feature 成功重置下载状态，并回调安装成功监听
	 */
	public void onFeatureDownSucc() {
		isDownloading = false;
		DynamicHelper.onFeatureDownFinish(featureID, true);
	}
	
	/**
	 * Feature 下载更新回调进度
	 */
	public void onFeatureDownUpdate(long download, long total) {
		// Reached only from DOWNLOADING updates of the current session.
		DynamicHelper.onFeatureInstallUpdate(featureID, download, total);
	}
	
	/**
	 * @return 返回正在安装的Feature ID
	 */
	public String getFeatureID() {
		// DynamicManager also reads this after the launch activity returns, so it holds the latest
		// install or launch request.
		return featureID;
	}
	
    /**
     * 获取当前安装会话的SessionId
     */
    public int getSessionId(){
        return mySessionId;
    }
    
    /**
     * 检测是否有Feature正在下载，返回true则有Feature正在下载中
     */
    public boolean isDownloading() {
		return isDownloading;
	}
    
    /**
     * 设置正在安装Feature的SessionID
     * @param mySessionId 安装会话ID
     */
    public void setSessionID(int mySessionId){
        this.mySessionId = mySessionId;
    }
}
