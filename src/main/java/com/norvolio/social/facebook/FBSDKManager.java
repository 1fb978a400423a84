/*
 * Defines the listener interfaces through which login, logout, invite, share, graph request and
 * login status results are delivered, plus a lazily created singleton that FBSDKHelper calls. The
 * lifecycle hooks take the activity and activity results. isLogined and
 * isContainPublishPermissions return false, so FBSDKHelper.isLogined reports false and
 * FBSDKHelper.share always asks for publish permission through loginWithPublic.
 */
package com.norvolio.social.facebook;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Facebook SDK 管理类
 */
public class FBSDKManager {
    private static String TAG = FBSDKManager.class.getName();
    private static FBSDKManager sInstance = null;

    /**
     * Created on first use; every FBSDKHelper call goes through this shared object.
     */
    public static FBSDKManager getInstance() {
        if (sInstance == null) {
            sInstance = new FBSDKManager();
        }
        return sInstance;
    }

    private OnLoginListener loginListener = null;
    private OnLogoutListener logoutListener = null;
    private OnInviteListener inviteListener = null;
    private OnShareListener shareListener = null;
    private Cocos2dxActivity appActivity = null;

    /**
     * 回调监听事件
     */
    public interface OnGetLoginStatusListener {
        /**
         * The result string is forwarded unchanged by FBSDKHelper to its native onGetLoginStatus.
         */
        void onGetLoginStatus(String strResult);
    }

    public interface OnLoginListener {
        /**
         * FBSDKHelper forwards both strings as they are to its native onLogin.
         */
        void onLogin(String strFBID, String strFBToken);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnInviteListener {
        void onInvite(String strResult);
    }

    public interface OnGraphRequestListener {
        /**
         * The result is delivered as a single JSON string, which FBSDKHelper passes to native code
         * unchanged.
         */
        void onGraphRequest(String objJson);
    }

    public interface OnShareListener {
        void onShare(String strResult);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * FBSDK 初始化
     */
    public void onCreate(Cocos2dxActivity activity) {
    }

    /**
     * FBSDK 销毁
     */
    public void onDestroy() {
    }

    /**
     * 获取登录状态
     * @param listener 回调函数
     */
    public void getLoginStatus(OnGetLoginStatusListener listener) {
    }

    /**
     * 登录
     * @param listener 回调函数
     */
    public void loginWithRead(OnLoginListener listener) {
    }

    /**
     * @param listener 回调函数
     * 添加公共权限
     */
    public void loginWithPublic(OnLoginListener listener) {
    }

    /**
     * 判断是否获取公共权限
     */
    public boolean isContainPublishPermissions() {
        // Returning false sends FBSDKHelper.share down its loginWithPublic branch on every call.
        return false;
    }

    /**
     * 注销
     * @param listener 回调函数
     */
    public void logout(OnLogoutListener listener) {
    }

    /**
     * 判断是否登录
     */
    public boolean isLogined() {
        // FBSDKHelper.isLogined returns this value directly, so it reports false.
        return false;
    }

    /**
     * 邀请
     * @param strFBidList 以"|"分隔的Facebook ID列表
     * @param strMessage 内容
     */
    public void inviteFriends(String strFBidList, String strMessage, OnInviteListener listener) {
    }

    /**
     * 分享
     * @param strContentUrl 网址内容
     * @param listener 回调函数
     */
    public void share(String strContentUrl, OnShareListener listener) {
    }

    /**
     * 请求
     * @param graphPath 图表
     * @param listener 回调函数
     */
    public void graphRequest(String graphPath, OnGraphRequestListener listener) {
    }
}
