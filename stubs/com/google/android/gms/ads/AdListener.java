// Stand-in for the ads SDK's AdListener (not the real SDK).
package com.google.android.gms.ads;

public class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}
}
