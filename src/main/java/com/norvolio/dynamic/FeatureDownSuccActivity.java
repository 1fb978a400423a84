package com.norvolio.dynamic;

import android.app.Activity;
import android.os.Bundle;

import com.norvolio.utils.LogUtil;

/**
 * Started for result by DynamicStateListener once a feature is installed. It logs the feature's
 * description from the "Feature_ID" extra and answers RESULT_OK, so DynamicManager.onActivityResult
 * tells the Cocos2dx side the launch finished.
 */
public class FeatureDownSuccActivity extends Activity {
	private static final String TAG = FeatureDownSuccActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only logs. A missing extra prints null.
		LogUtil.d(TAG, "Feature ready: " + getIntent().getStringExtra("Feature_ID"));
		// RESULT_OK has to be set before finish(), or the caller gets RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
