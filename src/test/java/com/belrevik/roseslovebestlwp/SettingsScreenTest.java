/*
 * Drives the settings screen under Robolectric, reading its views and the intents it starts
 * through shadows. open builds SettingsActivity, find walks the view tree, tap clicks the parent
 * of a matching label, and openSettings waits out the interstitial by idling the main looper.
 * openPreferences chains these steps to reach a built SettingsFragmentActivity, whose fragment the
 * preference tests inspect. Tests switch the network state through the ConnectivityManager shadow,
 * either before a flow or partway through it.
 */
package com.belrevik.roseslovebestlwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest
{
	/**
	 * The page the web views are expected to load after a load error.
	 */
	private static final String EMPTY_PAGE = "<!DOCTYPE html><html><head></head><body></body></html>";

	private static SettingsActivity open()
	{
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Walks depth-first, parent before children, so found lists views in layout order, including
	 * the starting view if it matches.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found)
	{
		if(type.isInstance(view))
			found.add(type.cast(view));
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	private static List<WebView> webViews(Activity activity)
	{
		return find(activity.findViewById(android.R.id.content), WebView.class, new ArrayList<WebView>());
	}

	private static void tap(Activity activity, String label)
	{
		// Clicks the parent of each TextView whose text equals the label, not the text view
		// itself; every match is clicked.
		for(TextView text : find(activity.findViewById(android.R.id.content), TextView.class, new ArrayList<TextView>()))
			if(text.getText().toString().equals(label))
				((View) text.getParent()).performClick();
	}

	// taps the button and lets the interstitial stand-in report its ad closed
	private static IntentForResult openSettings(SettingsActivity activity, String label)
	{
		tap(activity, label);
		// Nothing starts on the tap itself; only after idling runs the posted close callback does
		// the settings activity start.
		assertNull("waits for the ad to close", shadowOf(activity).getNextStartedActivityForResult());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void screenShowsItsButtonsAdAndWebViewsAndDownloadsNothingOffline()
	{
		// No active network means the screen is offline, and the test expects no web view to be
		// given data.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		SettingsActivity activity = open();
		List<String> labels = new ArrayList<String>();
		for(TextView text : find(activity.findViewById(android.R.id.content), TextView.class, new ArrayList<TextView>()))
			labels.add(text.getText().toString());
		// This order is the order in which find meets the labels in the layout.
		assertEquals(Arrays.asList("Double tap", "Backgrounds", "Effects", "Sound", "Animations", "Back", "Share"), labels);
		assertEquals(1, find(activity.findViewById(android.R.id.content), AdView.class, new ArrayList<AdView>()).size());
		assertEquals(2, webViews(activity).size());
		for(WebView view : webViews(activity))
			assertNull(shadowOf(view).getLastLoadDataWithBaseURL());
	}

	@Test
	public void onlineTheFailedDownloadGivesBothWebViewsEmptyContent()
	{
		// Runs AsyncTask work on the calling thread, so the download has finished by the time open
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SettingsActivity activity = open();
		for(WebView view : webViews(activity))
			assertEquals("", shadowOf(view).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void eachButtonOpensItsSettingsAfterTheInterstitial()
	{
		SettingsActivity activity = open();
		String[] labels = {"Double tap", "Sound", "Backgrounds", "Animations", "Effects"};
		SettingsFragmentActivity.FragmentType[] types = {SettingsFragmentActivity.FragmentType.DOUBLETAP, SettingsFragmentActivity.FragmentType.SOUND,
				SettingsFragmentActivity.FragmentType.BACKGROUNDS, SettingsFragmentActivity.FragmentType.ANIMATIONS, SettingsFragmentActivity.FragmentType.EFFECTS};
		// Request codes are paired by index with the labels: Double tap 2, Sound 1, Backgrounds 3,
		// Animations 5, Effects 6.
		int[] requestCodes = {2, 1, 3, 5, 6};
		for(int i = 0; i < labels.length; i++)
		{
			// Each pass takes one started activity off the queue, so the queue is empty again
			// before the next label is tapped.
			IntentForResult started = openSettings(activity, labels[i]);
			assertEquals(SettingsFragmentActivity.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(types[i], started.intent.getSerializableExtra("FRAGMENT"));
			assertEquals(requestCodes[i], started.requestCode);
		}
	}

	@Test
	public void aReloadThatFailsAfterTheInterstitialOpensNoSecondSettingsScreen()
	{
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Robolectric's default active network, kept so that each pass can restore the online
		// state at its start.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		for(String label : new String[] {"Double tap", "Sound", "Backgrounds", "Animations", "Effects"})
		{
			shadowOf(connectivity).setActiveNetworkInfo(online);
			SettingsActivity activity = open();
			tap(activity, label);
			// Going offline after the tap makes any ad load after the close fail; idling runs both
			// callbacks, and exactly one settings start is expected.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(SettingsFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
			assertNull(label + " opens its settings once", shadowOf(activity).getNextStartedActivityForResult());
		}
	}

	@Test
	public void backClosesTheScreen()
	{
		SettingsActivity activity = open();
		tap(activity, "Back");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webViewsOpenLinksInTheBrowserKeepTheirPageAndShowTheEmptyPageOnError()
	{
		SettingsActivity activity = open();
		// pageUrl is a private field of SettingsActivity, read by reflection.
		String pageUrl = ReflectionHelpers.getField(activity, "pageUrl");
		for(WebView view : webViews(activity))
		{
			WebViewClient client = shadowOf(view).getWebViewClient();
			// The page's own URL stays in the web view: the call returns false and no activity
			// starts.
			assertFalse(client.shouldOverrideUrlLoading(view, request(pageUrl)));
			assertNull(shadowOf(activity).getNextStartedActivity());

			// Any other URL goes to exactly one browsable ACTION_VIEW intent, and the web view
			// does not load it.
			assertTrue(client.shouldOverrideUrlLoading(view, request("https://example.org/app")));
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
			assertEquals(Uri.parse("https://example.org/app"), browser.getData());
			assertNull("opened once", shadowOf(activity).getNextStartedActivity());

			// A host lookup error on the page must replace it with EMPTY_PAGE through loadData.
			client.onReceivedError(view, request(pageUrl), new WebResourceError()
			{
				@Override
				public int getErrorCode()
				{
					return WebViewClient.ERROR_HOST_LOOKUP;
				}

				@Override
				public CharSequence getDescription()
				{
					return "no host";
				}
			});
			assertEquals(EMPTY_PAGE, shadowOf(view).getLastLoadData().data);
		}
	}

	private static WebResourceRequest request(String url)
	{
		// getUrl answers the given URL and isForMainFrame answers true; every other method gets
		// Boolean false.
		return (WebResourceRequest) Proxy.newProxyInstance(SettingsScreenTest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
				(proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : (Object) method.getName().equals("isForMainFrame"));
	}

	private static PreferenceFragment openPreferences(String label)
	{
		// Goes through the main screen and its interstitial, then starts SettingsFragmentActivity
		// with the same intent the screen launched, so the FRAGMENT extra picks the preference.
		Intent intent = openSettings(open(), label).intent;
		Activity settings = Robolectric.buildActivity(SettingsFragmentActivity.class, intent).setup().get();
		// onCreate placed the fragment at android.R.id.content, so it is found there.
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void eachSettingsScreenShowsItsPreferenceWithTheShippedAssets()
	{
		CheckBoxPreference doubleTap = (CheckBoxPreference) openPreferences("Double tap").findPreference("doubletap");
		assertEquals("Double tap", doubleTap.getTitle());
		// Each row holds the button label, the preference key, then the two entry values expected
		// in list order.
		String[][] lists = {{"Sound", "sound", "sound_1.wav", "sound_2.wav"}, {"Backgrounds", "background", "ground_1.png", "ground_2.png"},
				{"Animations", "animation", "sprite_petal_tr_1.png", "sprite_petal_tr_2.png"}};
		for(String[] list : lists)
		{
			ListPreference preference = (ListPreference) openPreferences(list[0]).findPreference(list[1]);
			assertEquals(list[0], preference.getTitle());
			assertArrayEquals(new String[] {list[2], list[3]}, preference.getEntryValues());
		}
		List<CharSequence> effects = Arrays.asList(((ListPreference) openPreferences("Effects").findPreference("effect")).getEntryValues());
		// Effects are checked by membership only, and fog must not be among them.
		assertTrue(effects.containsAll(Arrays.asList("rain", "snowfall")));
		assertFalse(effects.contains("fog"));
	}

	@Test
	public void aChoiceIsKeptInTheDefaultSharedPreferences()
	{
		((ListPreference) openPreferences("Backgrounds").findPreference("background")).setValue("ground_2.png");
		((CheckBoxPreference) openPreferences("Double tap").findPreference("doubletap")).setChecked(true);
		// Both choices, made through keyed preferences on two separate screens, must show up in
		// the default SharedPreferences.
		assertEquals("ground_2.png", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("background", null));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("doubletap", false));
	}

	@Test
	public void shareSendsTheStoreLinkThroughAChooser()
	{
		SettingsActivity activity = open();
		tap(activity, "Share");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		// The Share tap must start ShareActivity in a new task.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Building ShareActivity with the started intent runs its onCreate, which starts the
		// chooser and finishes.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.belrevik.roseslovebestlwp", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}
}
