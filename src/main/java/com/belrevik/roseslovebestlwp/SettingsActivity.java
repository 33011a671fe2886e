/*
 * Builds a settings hub screen entirely in code. It is a fixed-width scrolling column under a
 * banner slot, holding a carousel web view, rows of icon buttons, back and share buttons, and an
 * apps-list web view. A category button appears only when a resolved asset name matches its
 * pattern. Each opens SettingsFragmentActivity with a fragment type and its own request code,
 * sometimes only after an interstitial ad closes. When Network reports a connection, onCreate
 * starts LoadSettingsTask, which fetches JSON from pageUrl off the main thread, fills carouselHtml
 * and appsListHtml, and then calls loadContent on the main thread. Both web views load pageUrl in
 * place and hand every other link to an outside viewer.
 */
package com.belrevik.roseslovebestlwp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning raised by the setJavaScriptEnabled(true) calls on both web views
 * below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SettingsActivity extends Activity
{	
	/**
	 * Created only when the interstitial unit ID is not "0". Every click handler checks that same
	 * ID before touching this field, so it is not dereferenced on the path where it was never
	 * created.
	 */
	private InterstitialAd interstitial;
	/**
	 * Forwarded unchanged as the "adProcessed" extra on every SettingsFragmentActivity launch;
	 * this class never assigns it, so it stays false unless something else sets it.
	 */
	public boolean adProcessed;
	/**
	 * Kept as a field so onResume can scroll it back to the top; onCreate assigns it, and onCreate
	 * runs before onResume.
	 */
	private ScrollView scrollView;
	/**
	 * Built in onCreate from a decoded prefix plus the package name. LoadSettingsTask fetches this
	 * address, and it is the one URL the web view clients let load in place.
	 */
	private String pageUrl;
	/**
	 * Minimal blank document that replaces a web view's content when its main frame fails to load.
	 */
	private String emptyPageHtml = "<!DOCTYPE html><html><head></head><body></body></html>";

	@Override
	protected void onResume() 
	{
		// Scrolls before calling super, so each return to this screen shows the top of the column
		// instead of the last scroll position.
		scrollView.fullScroll(ScrollView.FOCUS_UP); 
		super.onResume();
	}
	
	/**
	 * Substrings searched for in each resolved asset name; one match is enough to add the single
	 * effects button, and the search stops at the first hit.
	 */
	public static String[] effectKeys = {"drops_on_glass", "misted_glass", "frozen_glass", "crash_glass", "bullet_holes", "overlay", "rain", "snowfall", "spark", "firework", "stamp", "fog", "web"};
	
    /**
     * Builds the whole view tree by hand, wires the click handlers and web view clients, then
     * starts the content fetch. Ad unit IDs come from string resources, and the value "0" switches
     * the matching ad off.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params;
        LinearLayout.LayoutParams p;
        int sizeInPixelsButton = 0;
        int sizeInPixelsOfMargin = 0;
        String[] assetsAll = null;
        // One flag per category, so each category button is added at most once, however many
        // matching assets exist.
        boolean spriteAdded = false, effectsAdded = false, groundAdded = false, soundAdded = false;
        
        // Final so the click listeners can capture it; each click compares it with "0" again
        // rather than checking interstitial for null.
        final String interstitialAdUnitID = getResources().getString(R.string.interstitialAd);
        if(!interstitialAdUnitID.equals("0"))
        {
     		interstitial = new InterstitialAd(getApplicationContext());
        	interstitial.setAdUnitId(interstitialAdUnitID); 
        	// Requests the first ad right away so it may already be ready when the user taps a
        	// button.
        	interstitial.loadAd(new AdRequest.Builder().build());
        }
                
        // The bytes returned by Decoder become a String in the platform default charset, and the
        // package name is appended, so each app built from this code requests its own content.
        pageUrl = new String(Decoder.getInstance().decode("aHR0cDovL2FwaS5taXN0ZXJkcm9pZC5uZXQvP3NvdXJjZT1zZXR0aW5ncyZjYXJvdXNlbCZhcHBzX2xpc3QmcGFja2FnZT0=")) + getPackageName();
 	    
	    // Root column: the ad slot sits above the scroll view, so the banner stays in place while
	    // the buttons scroll.
	    LinearLayout ll = new LinearLayout(this);
	    ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		ll.setBackgroundColor(Color.BLACK);
	    
	    // Holds only the banner, which is added after setContentView; it is built with the base
	    // context rather than the activity.
	    LinearLayout layoutForAd = new LinearLayout(getBaseContext());
	    layoutForAd.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    layoutForAd.setOrientation(LinearLayout.VERTICAL);
	    layoutForAd.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	    ll.addView(layoutForAd);
	    
	    LinearLayout llInScroll = null;
	    
	    scrollView = new ScrollView(this);
	    // Converts 320 dp to pixels and rounds to nearest by adding 0.5 before truncating. At
	    // density 1.5 that is 480.5, giving 480 px. The root's centre-horizontal gravity centres
	    // this fixed-width column.
	    int w = (int)(320 * getResources().getDisplayMetrics().density + 0.5f);
		params = new ViewGroup.LayoutParams(w, LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(params);
	    
		llInScroll = new LinearLayout(this);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    llInScroll.setLayoutParams(params);
	    llInScroll.setGravity(Gravity.CENTER_VERTICAL);
		llInScroll.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout layoutForCarousel = new LinearLayout(this);
		params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutForCarousel.setLayoutParams(params);
		layoutForCarousel.setGravity(Gravity.CENTER_VERTICAL);
		layoutForCarousel.setOrientation(LinearLayout.VERTICAL);
		// Stored in a field, declared below onCreate, so its web view client and loadContent can
		// reach it later.
		carouselView = new WebView(this);
		params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		carouselView.setLayoutParams(params);
        layoutForCarousel.addView(carouselView);
        llInScroll.addView(layoutForCarousel);
	    
		try 
		{
			// Lists the top-level entries of the assets folder; if an IOException is thrown, the
			// array stays null.
			assetsAll = getAssets().list("");
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}

		// The current horizontal row of buttons; the loop replaces it with a fresh row each time
		// it commits a full one.
		LinearLayout buttonsLayout = new LinearLayout(this);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonsLayout.setLayoutParams(params);
		buttonsLayout.setGravity(Gravity.CENTER_VERTICAL);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// double tap
		LinearLayout smallLayout1 = new LinearLayout(this);
		// An 86 dp button and a 10 dp margin, both rounded the same way; at density 2.0 the button
		// is 172 px and the margin 20 px.
		sizeInPixelsButton = (int)(86 * getResources().getDisplayMetrics().density + 0.5f);
		sizeInPixelsOfMargin = (int)(10 * getResources().getDisplayMetrics().density + 0.5f);
		params = new LayoutParams(sizeInPixelsButton, LayoutParams.WRAP_CONTENT);
		((LayoutParams)params).setMargins(sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin);
		smallLayout1.setLayoutParams(params);
		smallLayout1.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		smallLayout1.setOrientation(LinearLayout.VERTICAL);
		smallLayout1.setGravity(Gravity.CENTER);
		
		// Shared click pattern for every category button. With ads off or no ad loaded, the screen
		// opens at once; with an ad loaded, the ad is shown and the screen opens only when it
		// closes.
		smallLayout1.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{		    		    
				if(!interstitialAdUnitID.equals("0"))
				{
					// Checked on every tap; if the ad is still loading, the screen opens without
					// waiting for it.
					if(interstitial.isLoaded())
					{
		    			interstitial.show();
		    			// Attached right after show(). onAdClosed opens the target screen, and
		    			// onAdFailedToLoad does the same, so the tap still leads somewhere.
		    			interstitial.setAdListener(new AdListener() 
		    			{
		        			@Override
		        			public void onAdClosed()
		        			{
		     	       			// An empty listener goes in before the reload so that events from
		     	       			// the reload, such as a load failure, cannot launch the screen a
		     	       			// second time.
		     	       			interstitial.setAdListener(new AdListener() {});
		     	       			// Requests the next ad so a later tap can show one.
		     	       			interstitial.loadAd(new AdRequest.Builder().build());	        	       			
		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
		        				intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.DOUBLETAP);
								intent.putExtra("adProcessed", adProcessed);
		        				// Request code 2 marks the double-tap screen; the other categories
		        				// use 1, 3, 5 and 6.
		        				startActivityForResult(intent, 2);
		        				super.onAdClosed();
		        			}
		        			@Override
		        			public void onAdFailedToLoad(int errorCode)
		        			{
		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
		        				intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.DOUBLETAP);
								intent.putExtra("adProcessed", adProcessed);
		        				startActivityForResult(intent, 2);
		        				super.onAdFailedToLoad(errorCode);
		        			}
						});
					}
					else
					{
		        	    	// No ad is ready, so the double-tap screen opens right away.
		        	    	Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
		        			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.DOUBLETAP);
							intent.putExtra("adProcessed", adProcessed);
		        			startActivityForResult(intent, 2);
						}
				}
				else
				{	
		    		// Ads are off and interstitial was never created, so this branch must not
		    		// touch it.
		    		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
		    		intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.DOUBLETAP);
					intent.putExtra("adProcessed", adProcessed);
		    		startActivityForResult(intent, 2);
				}
			}
		});
		
		// The icon is a square the width of the button, set as a background and scaled to fit.
		ImageView image = new ImageView(this);
		p = new LinearLayout.LayoutParams(sizeInPixelsButton, sizeInPixelsButton);
		image.setLayoutParams(p);
		image.setBackgroundResource(R.drawable.settings_double_touch);		
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		smallLayout1.addView(image);
		
		TextView smallTextView1 = new TextView(this);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		smallTextView1.setLayoutParams(params);
		smallTextView1.setTextColor(Color.WHITE);
		smallTextView1.setText(getResources().getString(R.string.settings_doubletap_button_text));
		smallLayout1.addView(smallTextView1);
		
		buttonsLayout.addView(smallLayout1);
		
		// Number of buttons placed so far; the double-tap button counts as 1.
		int buttonCount = 1;
				
		// at most one button per kind of asset; a new row starts at the 3rd, 6th and 9th count
	    for(String asset : assetsAll) 
	    {    	
	    	// The double-tap button plus at most one each of sound, backgrounds, animations and
	    	// effects caps the count at 5, so only the check at 3 can fire. The first row
	    	// therefore holds up to three buttons and the rest go into the second row.
	    	if(buttonCount == 3 || buttonCount == 6 || buttonCount == 9)
    		{
    			llInScroll.addView(buttonsLayout);
    			
    			buttonsLayout = new LinearLayout(this);
    			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    			buttonsLayout.setLayoutParams(params);
    			buttonsLayout.setGravity(Gravity.CENTER_VERTICAL);
    			buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
    		}
    		
	    	// All matching below uses the name returned by AssetNames.resolve, not the raw asset
	    	// listing name.
	    	final String assetName = AssetNames.resolve(asset);

	    	// Each asset adds at most one button: the first category in this chain whose pattern
	    	// it matches and whose button is still missing. The sound marker may appear anywhere
	    	// in the name.
	    	if(!soundAdded && (assetName.contains("_sound") || assetName.contains("sound_")))
	    	{
	    		soundAdded = true;
	    			    		
	    		LinearLayout smallLayout = new LinearLayout(this);
	    		// Same 86 dp and 10 dp sizing as every other button on this screen.
	    		sizeInPixelsButton = (int)(86 * getResources().getDisplayMetrics().density + 0.5f);
	    		sizeInPixelsOfMargin = (int)(10 * getResources().getDisplayMetrics().density + 0.5f);
	    		params = new LayoutParams(sizeInPixelsButton, LayoutParams.WRAP_CONTENT);
	    		((LayoutParams)params).setMargins(sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin);
	    		smallLayout.setLayoutParams(params);
	    		smallLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	    		smallLayout.setOrientation(LinearLayout.VERTICAL);
	    		smallLayout.setGravity(Gravity.CENTER);
	    		
	    		smallLayout.setOnClickListener(new OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(View v) 
	    			{		    		    
	    				if(!interstitialAdUnitID.equals("0"))
	    				{
	    					if(interstitial.isLoaded())
	    					{
	    		    			interstitial.show();
	    		    			interstitial.setAdListener(new AdListener() 
	    		    			{
	    		        			@Override
	    		        			public void onAdClosed()
	    		        			{
	    		     	       			interstitial.setAdListener(new AdListener() {});
	    		     	       			interstitial.loadAd(new AdRequest.Builder().build());	        	       			
	    		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    			        			// SOUND tells SettingsFragmentActivity which fragment to
	    			        			// show; request code 1 marks this screen.
	    			        			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.SOUND);
										intent.putExtra("adProcessed", adProcessed);
	    		        	       		startActivityForResult(intent, 1);
	    		        				super.onAdClosed();
	    		        			}
	    		        			@Override
	    		        			public void onAdFailedToLoad(int errorCode)
	    		        			{
	    		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    			        			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.SOUND);
										intent.putExtra("adProcessed", adProcessed);
	    		        	       		startActivityForResult(intent, 1);
	    		        				super.onAdFailedToLoad(errorCode);
	    		        			}
	    						});
	    					}
	    					else
	    					{
	    		        	    	Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    			    			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.SOUND);
									intent.putExtra("adProcessed", adProcessed);
	    			        		startActivityForResult(intent, 1);
	    					}
	    				}
	    				else
	    				{	
			        		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
			    			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.SOUND);
							intent.putExtra("adProcessed", adProcessed);
			        		startActivityForResult(intent, 1);
	    				}
	    			}
	    		});

	    		ImageView smallImageView = new ImageView(this);
	    		p = new LinearLayout.LayoutParams(sizeInPixelsButton, sizeInPixelsButton);
	    		smallImageView.setLayoutParams(p);
	    		smallImageView.setBackgroundResource(R.drawable.settings_sounds);		
	    		smallImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    		smallLayout.addView(smallImageView);
	    		
	    		TextView smallTextView = new TextView(this);
	    		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    		smallTextView.setLayoutParams(params);
	    		smallTextView.setTextColor(Color.WHITE);
	    		smallTextView.setText(getResources().getString(R.string.settings_sound_button_text));
	    		smallLayout.addView(smallTextView);
	    		
	    		buttonsLayout.addView(smallLayout);
	    		// Advances the count only; the row break itself happens at the top of a later
	    		// iteration.
	    		buttonCount++;
	    	}
	    	else if(!groundAdded && assetName.startsWith("ground_"))
	    	{	
	    		groundAdded = true;
	    		
	    		LinearLayout smallLayout = new LinearLayout(this);
	    		sizeInPixelsButton = (int)(86 * getResources().getDisplayMetrics().density + 0.5f);
	    		sizeInPixelsOfMargin = (int)(10 * getResources().getDisplayMetrics().density + 0.5f);
	    		params = new LayoutParams(sizeInPixelsButton, LayoutParams.WRAP_CONTENT);
	    		((LayoutParams)params).setMargins(sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin);
	    		smallLayout.setLayoutParams(params);
	    		smallLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	    		smallLayout.setOrientation(LinearLayout.VERTICAL);
	    		smallLayout.setGravity(Gravity.CENTER);
	    		
	    		smallLayout.setOnClickListener(new OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(View v) 
	    			{		    		    
	    				if(!interstitialAdUnitID.equals("0"))
	    				{
	    					if(interstitial.isLoaded())
	    					{
	    		    			interstitial.show();
	    		    			interstitial.setAdListener(new AdListener() 
	    		    			{
	    		        			@Override
	    		        			public void onAdClosed()
	    		        			{
	    		     	       			interstitial.setAdListener(new AdListener() {});
	    		     	       			interstitial.loadAd(new AdRequest.Builder().build());	        	       			
	    		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    		    	    			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
										intent.putExtra("adProcessed", adProcessed);
	    		        	       		// Request code 3 marks the backgrounds screen.
	    		        	       		startActivityForResult(intent, 3);
	    		        				super.onAdClosed();
	    		        			}
	    		        			@Override
	    		        			public void onAdFailedToLoad(int errorCode)
	    		        			{
	    		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    		    	    			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
										intent.putExtra("adProcessed", adProcessed);
	    		        	       		startActivityForResult(intent, 3);
	    		        				super.onAdFailedToLoad(errorCode);
	    		        			}
	    						});
	    					}
	    					else
	    					{
	    		        	    	Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    				    		intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
									intent.putExtra("adProcessed", adProcessed);
	    				    		startActivityForResult(intent, 3);
	    					}
	    				}
	    				else
	    				{	
	    		    		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    					intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.BACKGROUNDS);
							intent.putExtra("adProcessed", adProcessed);
	    		    		startActivityForResult(intent, 3);
	    				}
	    			}
	    		});

	    		ImageView smallImageView = new ImageView(this);
	    		p = new LinearLayout.LayoutParams(sizeInPixelsButton, sizeInPixelsButton);
	    		smallImageView.setLayoutParams(p);
	    		smallImageView.setBackgroundResource(R.drawable.settings_grounds);		
	    		smallImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    		smallLayout.addView(smallImageView);
	    		
	    		TextView smallTextView = new TextView(this);
	    		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    		smallTextView.setLayoutParams(params);
	    		smallTextView.setTextColor(Color.WHITE);
	    		smallTextView.setText(getResources().getString(R.string.settings_backgrounds_button_text));
	    		smallLayout.addView(smallTextView);
	    		
	    		buttonsLayout.addView(smallLayout);
	    		buttonCount++;
	    	}
	    	else if(!spriteAdded && assetName.contains("sprite_") && assetName.contains("_tr_"))
	    	{	
	    		spriteAdded = true;
	    		
	    		LinearLayout smallLayout = new LinearLayout(this);
	    		sizeInPixelsButton = (int)(86 * getResources().getDisplayMetrics().density + 0.5f);
	    		sizeInPixelsOfMargin = (int)(10 * getResources().getDisplayMetrics().density + 0.5f);
	    		params = new LayoutParams(sizeInPixelsButton, LayoutParams.WRAP_CONTENT);
	    		((LayoutParams)params).setMargins(sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin);
	    		smallLayout.setLayoutParams(params);
	    		smallLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	    		smallLayout.setOrientation(LinearLayout.VERTICAL);
	    		smallLayout.setGravity(Gravity.CENTER);
	    		
	    		smallLayout.setOnClickListener(new OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(View v) 
	    			{		    		    
	    				if(!interstitialAdUnitID.equals("0"))
	    				{
	    					if(interstitial.isLoaded())
	    					{
	    		    			interstitial.show();
	    		    			interstitial.setAdListener(new AdListener() 
	    		    			{
	    		        			@Override
	    		        			public void onAdClosed()
	    		        			{
	    		     	       			interstitial.setAdListener(new AdListener() {});
	    		     	       			interstitial.loadAd(new AdRequest.Builder().build());	        	       			
	    		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    		    	    			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
										intent.putExtra("adProcessed", adProcessed);
	    		        	       		// Request code 5 marks the animations screen.
	    		        	       		startActivityForResult(intent, 5);
	    		        				super.onAdClosed();
	    		        			}
	    		        			@Override
	    		        			public void onAdFailedToLoad(int errorCode)
	    		        			{
	    		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    		    	    			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
										intent.putExtra("adProcessed", adProcessed);
	    		        	       		startActivityForResult(intent, 5);
	    		        				super.onAdFailedToLoad(errorCode);
	    		        			}
	    						});
	    					}
	    					else
	    					{
	    		        	    	Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    				    		intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
									intent.putExtra("adProcessed", adProcessed);
	    				    		startActivityForResult(intent, 5);
	    					}
	    				}
	    				else
	    				{	
	    		    		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    					intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.ANIMATIONS);
							intent.putExtra("adProcessed", adProcessed);
	    		    		startActivityForResult(intent, 5);
	    				}
	    			}
	    		});

	    		ImageView smallImageView = new ImageView(this);
	    		p = new LinearLayout.LayoutParams(sizeInPixelsButton, sizeInPixelsButton);
	    		smallImageView.setLayoutParams(p);
	    		smallImageView.setBackgroundResource(R.drawable.settings_animations);		
	    		smallImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    		smallLayout.addView(smallImageView);
	    		
	    		TextView smallTextView = new TextView(this);
	    		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    		smallTextView.setLayoutParams(params);
	    		smallTextView.setTextColor(Color.WHITE);
	    		smallTextView.setText(getResources().getString(R.string.settings_animations_button_text));
	    		smallLayout.addView(smallTextView);
	    		
	    		buttonsLayout.addView(smallLayout);
	    		buttonCount++;
	    	}
	    	else if(!effectsAdded)
	    	{
	    		// The effects button is built inside this key loop, and the break after it ends
	    		// the loop at the first matching key, so one asset cannot add several buttons.
	    		for(String effectName : effectKeys)
	    		{
	    			if(assetName.contains(effectName))
	    			{	
	    				effectsAdded = true;
	    				
	    				LinearLayout smallLayout = new LinearLayout(this);
	    	    		sizeInPixelsButton = (int)(86 * getResources().getDisplayMetrics().density + 0.5f);
	    	    		sizeInPixelsOfMargin = (int)(10 * getResources().getDisplayMetrics().density + 0.5f);
	    	    		params = new LayoutParams(sizeInPixelsButton, LayoutParams.WRAP_CONTENT);
	    	    		((LayoutParams)params).setMargins(sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin);
	    	    		smallLayout.setLayoutParams(params);
	    	    		smallLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	    	    		smallLayout.setOrientation(LinearLayout.VERTICAL);
	    	    		smallLayout.setGravity(Gravity.CENTER);
	    	    		
	    	    		smallLayout.setOnClickListener(new OnClickListener() 
	    	    		{
	    	    			@Override
	    	    			public void onClick(View v) 
	    	    			{		    		    
	    	    				if(!interstitialAdUnitID.equals("0"))
	    	    				{
	    	    					if(interstitial.isLoaded())
	    	    					{
	    	    		    			interstitial.show();
	    	    		    			interstitial.setAdListener(new AdListener() 
	    	    		    			{
	    	    		        			@Override
	    	    		        			public void onAdClosed()
	    	    		        			{
	    	    		     	       			interstitial.setAdListener(new AdListener() {});
	    	    		     	       			interstitial.loadAd(new AdRequest.Builder().build());	        	       			
	    	    		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    	    		    	    			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
												intent.putExtra("adProcessed", adProcessed);
		    	    		        	       	// Request code 6 marks the effects screen.
		    	    		        	       	startActivityForResult(intent, 6);
	    	    		        				super.onAdClosed();
	    	    		        			}
	    	    		        			@Override
	    	    		        			public void onAdFailedToLoad(int errorCode)
	    	    		        			{
	    	    		        	       		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    	    		    	    			intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
												intent.putExtra("adProcessed", adProcessed);
		    	    		        	       	startActivityForResult(intent, 6);
	    	    		        				super.onAdFailedToLoad(errorCode);
	    	    		        			}
	    	    						});
	    	    					}
	    	    					else
	    	    					{
	    	    		        	    	Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    	    				    		intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
											intent.putExtra("adProcessed", adProcessed);
		    	    				    	startActivityForResult(intent, 6);
	    	    					}
	    	    				}
	    	    				else
	    	    				{	
	    	    		    		Intent intent = new Intent(SettingsActivity.this, SettingsFragmentActivity.class);
	    	    					intent.putExtra("FRAGMENT", SettingsFragmentActivity.FragmentType.EFFECTS);
									intent.putExtra("adProcessed", adProcessed);
		    	    		    	startActivityForResult(intent, 6);
	    	    				}
	    	    			}
	    	    		});

	    	    		ImageView smallImageView = new ImageView(this);
	    	    		p = new LinearLayout.LayoutParams(sizeInPixelsButton, sizeInPixelsButton);
	    	    		smallImageView.setLayoutParams(p);
	    	    		smallImageView.setBackgroundResource(R.drawable.settings_effects);		
	    	    		smallImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	    		smallLayout.addView(smallImageView);
	    	    		
	    	    		TextView smallTextView = new TextView(this);
	    	    		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	    		smallTextView.setLayoutParams(params);
	    	    		smallTextView.setTextColor(Color.WHITE);
	    	    		smallTextView.setText(getResources().getString(R.string.settings_effects_button_text));
	    	    		smallLayout.addView(smallTextView);
	    	    		
	    	    		buttonsLayout.addView(smallLayout);
	    	    		buttonCount++;
	    	    		
	    	    		break;
	    			}
	    		}
	    	}
		}	
	    
    	// Commits the last, possibly partly filled row, which the loop itself never adds.
    	llInScroll.addView(buttonsLayout);
	    
		// Row for the back and share buttons, present whatever the assets contain.
		LinearLayout secondButtonsLayout = new LinearLayout(this);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		secondButtonsLayout.setLayoutParams(params);
		secondButtonsLayout.setGravity(Gravity.CENTER_VERTICAL);
		secondButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);

		// back
		LinearLayout backLayout = new LinearLayout(this);
		sizeInPixelsButton = (int)(86 * getResources().getDisplayMetrics().density + 0.5f);
		sizeInPixelsOfMargin = (int)(10 * getResources().getDisplayMetrics().density + 0.5f);
		params = new LayoutParams(sizeInPixelsButton, LayoutParams.WRAP_CONTENT);
		((LayoutParams)params).setMargins(sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin);
		backLayout.setLayoutParams(params);
		backLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		backLayout.setOrientation(LinearLayout.VERTICAL);
		backLayout.setGravity(Gravity.CENTER);
		
		backLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{		    		    
	        	// Only finishes this activity; no result is set.
	        	SettingsActivity.this.finish();
			}
		});
		
		secondButtonsLayout.addView(backLayout);
		
		ImageView backImage = new ImageView(this);
		p = new LinearLayout.LayoutParams(sizeInPixelsButton, sizeInPixelsButton);
		backImage.setLayoutParams(p);
		backImage.setBackgroundResource(R.drawable.back);		
		backImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backLayout.addView(backImage);
		
		TextView backTextView = new TextView(this);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backTextView.setLayoutParams(params);
		backTextView.setTextColor(Color.WHITE);
		backTextView.setText(getResources().getString(R.string.back));
		// Centres the label under its icon; the double-tap and category labels do not set this.
		backTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		backLayout.addView(backTextView);

		// share
		LinearLayout shareLayout = new LinearLayout(this);
		sizeInPixelsButton = (int)(86 * getResources().getDisplayMetrics().density + 0.5f);
		sizeInPixelsOfMargin = (int)(10 * getResources().getDisplayMetrics().density + 0.5f);
		params = new LayoutParams(sizeInPixelsButton, LayoutParams.WRAP_CONTENT);
		((LayoutParams)params).setMargins(sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin, sizeInPixelsOfMargin);
		shareLayout.setLayoutParams(params);
		shareLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		shareLayout.setOrientation(LinearLayout.VERTICAL);
		shareLayout.setGravity(Gravity.CENTER);
		
		shareLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{		    		    
	        	Intent intent = new Intent(SettingsActivity.this, ShareActivity.class);
				// Starts ShareActivity in a new task, with no ad shown first.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SettingsActivity.this.startActivity(intent);
			}
		});
		
		secondButtonsLayout.addView(shareLayout);
		
		ImageView shareImage = new ImageView(this);
		p = new LinearLayout.LayoutParams(sizeInPixelsButton, sizeInPixelsButton);
		shareImage.setLayoutParams(p);
		shareImage.setBackgroundResource(R.drawable.share);		
		shareImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		shareLayout.addView(shareImage);
		
		
		TextView shareTextView = new TextView(this);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareTextView.setLayoutParams(params);
		shareTextView.setTextColor(Color.WHITE);
		shareTextView.setText(getResources().getString(R.string.share));
		shareTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		shareLayout.addView(shareTextView);
		// The back and share row comes after the category rows and before the apps-list web view.
		llInScroll.addView(secondButtonsLayout);
	    
	    LinearLayout layoutForAppsList = new LinearLayout(this);
	    params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    layoutForAppsList.setLayoutParams(params);
	    layoutForAppsList.setGravity(Gravity.CENTER_VERTICAL);
	    layoutForAppsList.setOrientation(LinearLayout.VERTICAL);
	    // Stored in a field for the same reasons as carouselView.
	    appsListView = new WebView(this);
	    params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    appsListView.setLayoutParams(params);
	    layoutForAppsList.addView(appsListView);
	    llInScroll.addView(layoutForAppsList);
        
        scrollView.addView(llInScroll);
	    ll.addView(scrollView);
        
	    // The content view is set before the banner exists; the banner is then added into
	    // layoutForAd, which is already in the tree.
	    this.setContentView(ll);

        final String bannerAdUnitID = getResources().getString(R.string.bannerAd);
        // "0" switches the banner off, just as it does the interstitial.
        if(!bannerAdUnitID.equals("0"))
        {
        	AdView adView = new AdView(this);
        	adView.setAdSize(AdSize.BANNER);
        	adView.setAdUnitId(bannerAdUnitID);
        	adView.loadAd(new AdRequest.Builder().build());
        	layoutForAd.addView(adView);
        }
	    
	    // WEB VIEW CAROUSEL
        carouselView.getSettings().setJavaScriptEnabled(true);
        carouselView.getSettings().setLoadWithOverviewMode(true);
        carouselView.getSettings().setUseWideViewPort(true);
        carouselView.setBackgroundColor(Color.BLACK);
        // Overview mode, a wide viewport and an initial scale of 1 percent together let the page
        // zoom out to fit the web view's width.
        carouselView.setInitialScale(1);
        carouselView.setWebViewClient(new WebViewClient() 
        {       	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	{
        		// WebView calls this String overload below API 24. Only pageUrl loads inside the
        		// view; any other URL goes to an outside ACTION_VIEW handler in the browsable
        		// category.
        		super.shouldOverrideUrlLoading(view, url);
        		
        		// Returning false lets the web view load this URL itself.
        		if(url.equals(pageUrl))
        			return false;
        		
        		Intent intent = new Intent();
        	    intent.setAction(Intent.ACTION_VIEW);
        	    intent.addCategory(Intent.CATEGORY_BROWSABLE);
        	    intent.setData(Uri.parse(url));
        	    try
        	    {
        	    	// If no app can handle the link, the exception is swallowed and the tap does
        	    	// nothing.
        	    	SettingsActivity.this.startActivity(intent);
        	    }
        	    catch (ActivityNotFoundException e)
        	    {
        	    }
        		
        		// Returning true stops the web view from navigating, so the current page stays.
        		return true;
        	}
        	
        	@TargetApi(24)
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) 
        	{
        		// API 24 and later: the same rule, comparing the request URL's string form with
        		// pageUrl.
        		if(request.getUrl().toString().equals(pageUrl))
        			return false;
        		
        		Intent intent = new Intent();
        	    intent.setAction(Intent.ACTION_VIEW);
        	    intent.addCategory(Intent.CATEGORY_BROWSABLE);
        	    intent.setData(request.getUrl());
        	    try
        	    {
        	    	SettingsActivity.this.startActivity(intent);
        	    }
        	    catch (ActivityNotFoundException e)
        	    {
        	    }
        		
        		return true;
        	}
        	
        	@Override
            public void onPageFinished(WebView view, String url) 
        	{
        		super.onPageFinished(view, url);
        		// Asks for a new layout pass once the page finishes, so the scroll view measures
        		// the web view with its loaded content.
        		carouselView.requestLayout();
        	}
        	
        	@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) 
        	{
        		super.onPageStarted(view, url, favicon);
        	}
        	
        	@Override
    		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
        	{
        		super.onReceivedError(view, errorCode, description, failingUrl);
        		// Replaces a failed page with the blank document, so no error page shows in the
        		// carousel slot.
        		carouselView.loadData(emptyPageHtml, "text/html", "utf-8");
        	}
        	
        	@TargetApi(23)
        	@Override
    		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
        	{
        		// On API 23 and later, errors on images, scripts and other sub-resources are
        		// ignored; only a main-frame failure reaches the older overload, which blanks the
        		// view.
        		if(request.isForMainFrame())
        			onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        	}
        });
        
        // WEB VIEW APPS LIST
        appsListView.getSettings().setJavaScriptEnabled(true);
        appsListView.getSettings().setLoadWithOverviewMode(true);
        appsListView.getSettings().setUseWideViewPort(true);
        appsListView.setBackgroundColor(Color.BLACK);
        appsListView.setInitialScale(1);
        appsListView.setWebViewClient(new WebViewClient() 
        {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	{
        		// Same link rule as the carousel client: pageUrl stays inside, other links go to
        		// an outside handler, and a missing handler is ignored.
        		super.shouldOverrideUrlLoading(view, url);
        		
        		if(url.equals(pageUrl))
        			return false;
        		
        		Intent intent = new Intent();
        	    intent.setAction(Intent.ACTION_VIEW);
        	    intent.addCategory(Intent.CATEGORY_BROWSABLE);
        	    intent.setData(Uri.parse(url));
        	    try
        	    {
        	    	SettingsActivity.this.startActivity(intent);
        	    }
        	    catch (ActivityNotFoundException e)
        	    {
        	    }
        		
        		return true;
        	}
        	
        	@TargetApi(24)
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) 
        	{
        		if(request.getUrl().toString().equals(pageUrl))
        			return false;
        		
        		Intent intent = new Intent();
        	    intent.setAction(Intent.ACTION_VIEW);
        	    intent.addCategory(Intent.CATEGORY_BROWSABLE);
        	    intent.setData(request.getUrl());
        	    try
        	    {
        	    	SettingsActivity.this.startActivity(intent);
        	    }
        	    catch (ActivityNotFoundException e)
        	    {
        	    }
        		
        		return true;
        	}
        	
        	@Override
            public void onPageFinished(WebView view, String url) 
        	{
        		super.onPageFinished(view, url);
        		// Same re-layout as the carousel once its page has loaded.
        		appsListView.requestLayout();
        	}
        	
        	@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) 
        	{
        		super.onPageStarted(view, url, favicon);
        	}
        	
        	@Override
    		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
        	{
        		super.onReceivedError(view, errorCode, description, failingUrl);
        		// Blanks the apps-list slot after a main-frame error.
        		appsListView.loadData(emptyPageHtml, "text/html", "utf-8");
        	}
        	
        	@TargetApi(23)
        	@Override
    		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
        	{
        		// Forwards only main-frame errors, as the carousel client does.
        		if(request.isForMainFrame())
        			onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        	}
        });

	    // With no connection the task never starts, so loadContent does not run and neither web
	    // view receives fetched content.
	    if(Network.isConnected(this))
        	new LoadSettingsTask().execute();
    }

	/**
	 * Created in onCreate; read by its web view client and by loadContent.
	 */
	private WebView carouselView = null;

	private WebView appsListView = null;
	
	/**
	 * Written by LoadSettingsTask on its worker thread and read by loadContent on the main thread;
	 * a failed fetch leaves it at its earlier value.
	 */
	private String carouselHtml = "";
	
	private String appsListHtml = "";
	
	/**
	 * Web view calls must run on the main thread, so this is called only from onPostExecute. Both
	 * strings load with no base URL.
	 */
	private void loadContent()
	{
		carouselView.loadDataWithBaseURL(null, carouselHtml, "text/html", "utf-8", null);
		appsListView.loadDataWithBaseURL(null, appsListHtml, "text/html", "utf-8", null);
	}
	
    /**
     * The blocking network read stays in doInBackground, and view updates wait for onPostExecute,
     * which runs on the main thread.
     */
    private class LoadSettingsTask extends AsyncTask<Void, Void, Void> 
    {
        @Override
        protected Void doInBackground(Void... voids) 
        {
			InputStream is = null;
			try 
			{
				// Issues a GET to pageUrl; the whole body is then read line by line and joined
				// back together with '\n'.
				URL url = new URL(pageUrl);
		        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		        urlConnection.setRequestMethod("GET");
		        is = new BufferedInputStream(urlConnection.getInputStream());
		        // An InputStreamReader with no charset decodes using the platform default.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();

				String line = "";
				while ((line = reader.readLine()) != null)
					sb.append(line).append('\n');
				
				String jsonString = sb.toString();
				if(jsonString != null)
				{
					// Expects a top-level object holding "carousel" and "apps_list", each with a
					// string "data". Each value goes through Decoder and becomes a String.
					JSONObject jsObj = new JSONObject(jsonString);
					// Assigned before apps_list is read, so if apps_list is missing, the
					// JSONException leaves the carousel updated and the apps list unchanged.
					carouselHtml = new String(Decoder.getInstance().decode(jsObj.getJSONObject("carousel").getString("data")));
					appsListHtml = new String(Decoder.getInstance().decode(jsObj.getJSONObject("apps_list").getString("data")));
				}
				else
				{
					carouselHtml = emptyPageHtml;
					appsListHtml = emptyPageHtml;
				}
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
	        finally
	        {
	        	try 
	        	{
	        		// is stays null when the connection or stream fails to open, hence the check
	        		// before closing.
	        		if(is != null)
	        			is.close();
	        	}
	        	catch (IOException ex) 
	        	{
	        		ex.printStackTrace();
	        	}
	        }       	
            return null;
        }

        @Override
        protected void onPostExecute(Void result) 
        {    
        	// Runs on the main thread after doInBackground returns, whether or not the fetch
        	// succeeded.
        	loadContent();
            super.onPostExecute(result);
        }
    }
}
