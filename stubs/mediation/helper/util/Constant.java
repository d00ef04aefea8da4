// Stand-in for the ad mediation SDK's constants: ad network priority keys, as plain ints.
package mediation.helper.util;

public class Constant {
    public static final int KEY_PRIORITY_INTERSTITIAL_AD = 1;
    public static final int KEY_PRIORITY_BANNER_AD = 2;
    public static final int KEY_PRIORITY_NATIVE_AD = 3;
}
