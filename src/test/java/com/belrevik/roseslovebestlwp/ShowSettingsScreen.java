/*
 * Builds the package's launcher activity and prints a text outline of its content view to standard
 * output. show resolves the activity class from the package manager's launch intent. print then
 * walks the view tree, writing each horizontal row of buttons as one line of labels, each web view
 * as the data it was last given, and any other leaf view as its class name.
 */
package com.belrevik.roseslovebestlwp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

// The start: opens the launcher's activity under Robolectric and prints what the settings screen shows.
// Run by the README's start command only (its name is outside the default test run).
@RunWith(RobolectricTestRunner.class)
public class ShowSettingsScreen
{
	@Test
	public void show() throws Exception
	{
		// AsyncTask work runs at once, so any web view content set by a download is already in
		// place when it is printed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		// This is null if the package declares no launcher activity, and the run stops here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("== " + launcher.getSimpleName() + " ==");
		print(activity.findViewById(android.R.id.content));
	}

	private static void print(View view)
	{
		// Tested before the general ViewGroup case, since a LinearLayout is a ViewGroup too; empty
		// horizontal rows fall through to that case.
		if(view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL && ((LinearLayout) view).getChildCount() > 0)
		{
			StringBuilder row = new StringBuilder("buttons:");
			labels((ViewGroup) view, row);
			System.out.println(row);
		}
		else if(view instanceof WebView)
		{
			ShadowWebView.LoadDataWithBaseURL given = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
			System.out.println("web view given: " + (given == null ? "nothing" : "\"" + given.data + "\" (" + given.mimeType + ")"));
		}
		else if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		else
			System.out.println(view.getClass().getSimpleName());
	}

	private static void labels(ViewGroup group, StringBuilder row)
	{
		for(int i = 0; i < group.getChildCount(); i++)
			if(group.getChildAt(i) instanceof TextView)
				row.append(" [").append(((TextView) group.getChildAt(i)).getText()).append(']');
			else if(group.getChildAt(i) instanceof ViewGroup)
				labels((ViewGroup) group.getChildAt(i), row);
	}
}
