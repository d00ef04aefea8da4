// Stand-in for the Facebook Audience Network banner view: only a type in ad callbacks.
package com.facebook.ads;

public class AdView {
}
