package com.google.ads;

/** Stand-in for the AdMob SDK's banner size: only the size the game asks for. */
public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
