/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus fixed keys for
 * purchase, rating, privacy acceptance and a saved timestamp. The constructor opens the file and
 * keeps a single editor, which every setter and remove reuse. Each of them commits synchronously,
 * so the write reaches storage before the call returns. Getters fall back to 0, false or an empty
 * string when a key is missing.
 */
package sticker.maker.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

public class PrefManager {

    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences file name
    private static final String PREF_NAME = "sticker_maker";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";


    // Constructor

    public PrefManager(Context context) {
        this._context = context;
        // PRIVATE_MODE is 0, which is the value of Context.MODE_PRIVATE.
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void remove(String key) {
        if (pref.contains(key)) {
            editor.remove(key);
            editor.commit();
        }

    }

    public String getString(String key) {

        // A missing key gives "" rather than null; if the key holds a value of another type,
        // getString throws ClassCastException.
        if (pref.contains(key))
            return pref.getString(key, null);
        else return "";

    }

    public void setUserPurchase(boolean value) {
        editor.putBoolean("kup", value).commit();
    }

    public boolean getUserPurchase() {
        return pref.getBoolean("kup", false);
    }

    public void setUserRated(boolean value) {
        editor.putBoolean("rated", value).commit();
    }

    public boolean getUserRated() {
        return pref.getBoolean("rated", false);
    }

    private long getTime(Context context) {
        // Gives 0 when no time was ever saved, which makes canShowPurchaseActivity true.
        return pref.getLong("SAVED_TIME", 0);
    }

    public void setTime(Context context) {
        editor.putLong("SAVED_TIME", System.currentTimeMillis()).commit();
    }

    public boolean canShowPurchaseActivity() {
        // Becomes true once 24 hours have passed since setTime: a time saved at T turns this true
        // at T + 86,400,000 ms.
        return System.currentTimeMillis() >= getTime(_context) + 24 * DateUtils.HOUR_IN_MILLIS; // 24 hr
    }

    public void setPrivacy(boolean value) {
        editor.putBoolean("accept_pp", value).commit();
    }

    public boolean isPrivacyCheck() {
        return pref.getBoolean("accept_pp", false);
    }

}
