package com.belrevik.roseslovebestlwp;

public class AssetNames
{
	// the asset's own file name: the part after the last '/'
	public static String resolve(String asset)
	{
		return asset.substring(asset.lastIndexOf('/') + 1);
	}
}
