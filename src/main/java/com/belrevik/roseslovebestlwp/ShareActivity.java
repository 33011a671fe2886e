/*
 * Sends the app's store page link as plain text through a system chooser titled with the share
 * string, with the app name as subject. It then finishes at once, so it shows no screen of its
 * own.
 */
package com.belrevik.roseslovebestlwp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShareActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
		finish();
	}
}
