// Stand-in for the Facebook Audience Network interstitial: only a type in ad callbacks.
package com.facebook.ads;

public class InterstitialAd {
}
