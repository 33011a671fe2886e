package com.belrevik.roseslovebestlwp;

/**
 * Decodes nothing: it hands back the bytes of the text as given. What the code hides from its
 * reader stays hidden, so the settings page address is no address and the web views stay empty.
 */
public class Decoder
{
	private static final Decoder instance = new Decoder();

	public static Decoder getInstance()
	{
		return instance;
	}

	public byte[] decode(String text)
	{
		return text.getBytes();
	}
}
