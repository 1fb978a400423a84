/*
 * Static bridge between native game code and FBSDKManager. Each entry point except isLogined and
 * share switches to the Android UI thread, calls the matching FBSDKManager method, and when that
 * listener fires posts to the game's GL thread to call the matching native static callback.
 * isLogined reads FBSDKManager directly on the calling thread. share instead works on the GL
 * thread, asks for publish permission through loginWithPublic when isContainPublishPermissions is
 * false, and only logs its result without calling native code.
 */
package com.norvolio.social.facebook;

import com.norvolio.utils.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * facebook相关功能,登录、登出、分享
 *
 */
public class FBSDKHelper {
    private static String TAG = FBSDKHelper.class.getName();

    /**
     * Answers on the caller's thread with no thread switch.
     */
    public static boolean isLogined() {
        return FBSDKManager.getInstance().isLogined();
    }

    /**
     * 获取登录状态
     */
    public static void getLoginStatus() {
        // The current context must be a Cocos2dxActivity, otherwise this cast throws
        // ClassCastException.
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The manager call is made on the UI thread; its listener may fire later on
                // another thread, which is why the result is posted again below.
                FBSDKManager.getInstance().getLoginStatus(new FBSDKManager.OnGetLoginStatusListener() {
                    @Override
                    public void onGetLoginStatus(final String strResult) {
                        LogUtil.i(TAG, "Facebook Get Login Status Success!");
                        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                FBSDKHelper.onGetLoginStatus(strResult);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 登录
     */
    public static void login() {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses loginWithRead, so this login asks for read access; share uses
                // loginWithPublic for publishing.
                FBSDKManager.getInstance().loginWithRead(new FBSDKManager.OnLoginListener() {
                    @Override
                    public void onLogin(final String strFBID, final String strFBToken) {
                        LogUtil.i(TAG, "Facebook Login Success!");
                        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hands both the user id and the token strings to native code
                                // unchanged.
                                FBSDKHelper.onLogin(strFBID, strFBToken);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 请求
     */
    public static void graphRequest(final String graphPath) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // graphPath is passed through unchanged and also appears in the success log.
                FBSDKManager.getInstance().graphRequest(graphPath, new FBSDKManager.OnGraphRequestListener() {
                    @Override
                    public void onGraphRequest(final String objJson) {
                        LogUtil.i(TAG, "Facebook Graph Request " + graphPath + " Success!");
                        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                FBSDKHelper.onGraphRequest(objJson);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 注销
     */
    public static void logout() {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                FBSDKManager.getInstance().logout(new FBSDKManager.OnLogoutListener() {
                    @Override
                    public void onLogout() {
                        LogUtil.i(TAG, "Facebook Logout Success!");
                        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Logout carries no data, so the native callback takes no
                                // arguments.
                                FBSDKHelper.onLogout();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 邀请
     */
    public static void invite(final String strFBidList, final String strMessage) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // strFBidList is handed on unchanged; per the FBSDKManager parameter doc, it holds
                // ids separated by "|".
                FBSDKManager.getInstance().inviteFriends(strFBidList, strMessage, new FBSDKManager.OnInviteListener() {
                    @Override
                    public void onInvite(final String strResult) {
                        LogUtil.i(TAG, "Facebook Invite Success!");
                        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                FBSDKHelper.onInvite(strResult);
                            }
                        });
                    }
                });
            }
        });
    }

    public static void share(final String strContentUrl) {
        // The share listener only logs; no native callback reports a share result.
        final FBSDKManager.OnShareListener listener = new FBSDKManager.OnShareListener() {
            @Override
            public void onShare(final String strResult) {
                LogUtil.i(TAG, "Facebook Share Success!");
            }
        };

        // Unlike the other entry points, both branches run on the GL thread rather than the UI
        // thread.
        if (FBSDKManager.getInstance().isContainPublishPermissions()) {
            ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    FBSDKManager.getInstance().share(strContentUrl, listener);
                }
            });
        } else {
            ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Publish permission is requested first, and the share happens only if this
                    // login listener fires.
                    FBSDKManager.getInstance().loginWithPublic(new FBSDKManager.OnLoginListener() {
                        @Override
                        public void onLogin(final String strFBID, final String strFBToken) {
                            ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    FBSDKManager.getInstance().share(strContentUrl, listener);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Declared native, so each callback is implemented in a loaded native library through JNI;
     * calling one before that library is loaded throws UnsatisfiedLinkError.
     */
    public native static void onGetLoginStatus(String strResult);

    public native static void onLogin(String strFBID, String strFBToken);

    public native static void onLogout();

    public native static void onInvite(String strResult);

    public native static void onGraphRequest(String objJson);
}
