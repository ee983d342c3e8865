package com.google.ads;

/** Stand-in for the AdMob SDK's ad request: it carries nothing, as the game sets nothing on it. */
public class AdRequest {
}
