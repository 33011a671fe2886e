// Stand-in for the ads SDK's AdListener (not the real SDK): c() is called when an ad is closed.
package com.google.android.gms.ads;

public class AdListener
{
	public void c()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}
}
