// Stand-in for the ads SDK's AdSize (not the real SDK): the one size the code names.
package com.google.android.gms.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize();
}
