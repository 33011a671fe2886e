// Stand-in for the ads SDK's InterstitialAd (not the real SDK): a loaded ad is ready at once, or fails
// with the network error code when the device is offline; showing it shows nothing and reports it
// closed on the main thread's next turn.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
	private final Context context;
	private boolean ready;
	private AdListener listener;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		ready = network != null && network.isConnected();
		if(!ready)
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					if(listener != null)
						listener.onAdFailedToLoad(2);
				}
			});
	}

	public boolean isLoaded()
	{
		return ready;
	}

	public void show()
	{
		ready = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if(listener != null)
					listener.onAdClosed();
			}
		});
	}
}
