package com.norvolio.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.norvolio.utils.LogUtil;

/**
 * Started for result by DynamicStateListener once a feature is installed. It shows the feature's
 * description from the "Feature_ID" extra and answers RESULT_OK, so DynamicManager.onActivityResult
 * tells the Cocos2dx side the launch finished.
 */
public class FeatureDownSuccActivity extends Activity {
	private static final String TAG = FeatureDownSuccActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String featureDesc = getIntent().getStringExtra("Feature_ID");
		LogUtil.d(TAG, "Feature ready: " + featureDesc);
		TextView textView = new TextView(this);
		textView.setText(featureDesc);
		setContentView(textView);
		setResult(RESULT_OK);
		finish();
	}
}
