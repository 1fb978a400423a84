package com.norvolio.dynamic;

/**
 * Static entry points for feature-module installs; each hands on to DynamicManager, which tells
 * the Cocos2dx side.
 */
public class DynamicHelper {

	/**
	 * Static, so the Cocos2dx side calls them without an instance.
	 */
	public static boolean isNewFeatureInstall(String featureID) {
		return DynamicManager.getInstance().isNewFeatureInstall(featureID);
	}

	public static void onFeatureDownFinish(String featureID, boolean isSucc) {
		DynamicManager.getInstance().onFeatureDownFinish(featureID, isSucc);
	}

	/**
	 * Forwards to onFeatureDownUpdate, with down counted out of total.
	 */
	public static void onFeatureInstallUpdate(String featureID, long down, long total) {
		DynamicManager.getInstance().onFeatureDownUpdate(featureID, down, total);
	}
}
