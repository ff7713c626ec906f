/*
 * Reads and writes app settings in private SharedPreferences. Every key gets VERSION_SUFFIX
 * appended before each read and write, so entries stored under another suffix are not seen. The
 * default file is SETTINGS_PROPS, and the FromKeystore variants take any preferences file name.
 * Boolean and int writes use apply, while string writes use commit and report success. The push
 * sound and vibration flags are stored booleans that fall back to the Const defaults when unset.
 */
package com.elvezo.hi.gngcare.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvezo.hi.gngcare.GngApplication;

/**
 *
 * GNGCare Usage Settings Utility
 *
 */
public class Settings {
    private static final String TAG = "";
    private static final boolean mDebug = false;
    private static final boolean mShowLog = false;

    /**
     * Appended to every key; a key "abc" is stored as "abc_v1".
     */
    public static final String VERSION_SUFFIX = "_v1";
    private static final String SHARED_PREFERENCES = "SETTINGS_PROPS";

    private static final String KEY_APP_PUSH_MODE_SOUND = "638b18c3-f4bf-43d7-88ed-4b9608f961a8";
    private static final String KEY_APP_PUSH_MODE_VIBRATION = "72dd91be-ade5-4ec5-ad2f-0816d43ca063";


    private static final void printLog(final String log) {
    }

    static Settings mInst;

    /**
     * Creates the shared instance on the first call and returns the same one after that; since the
     * constructor is public, other instances can exist, but they all read the same preference
     * files.
     */
    public static Settings init() {
        if(mInst == null) {
            mInst = new Settings();
        }
        return mInst;
    }

    public Settings() {}

    public int getStoredIntValue(String key, int defaultValue) {
        SharedPreferences preferences = GngApplication.getApp().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

        return preferences.getInt(key + VERSION_SUFFIX, defaultValue);
    }

    public void setStoredIntValue(String key, int val) {
        SharedPreferences preferences = GngApplication.getApp().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(key + VERSION_SUFFIX, val);
        // apply writes asynchronously and reports no result, unlike the commit used for strings.
        editor.apply();
    }

    public boolean getStoredBooleanValue(String key, boolean defaultValue) {
        SharedPreferences preferences = GngApplication.getApp().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

        return preferences.getBoolean(key + VERSION_SUFFIX, defaultValue);
    }

    public void setStoredBooleanValue(String key, boolean val) {
        SharedPreferences preferences = GngApplication.getApp().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key + VERSION_SUFFIX, val);
        editor.apply();
    }

    public String getStoredStringValue(String key) {
        return getStoredStringValueFromKeystore(SHARED_PREFERENCES, key);
    }

    public String getStoredStringValueFromKeystore(String preferencesName, String key) {
        SharedPreferences preferences = GngApplication.getApp().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        // Returns null when the suffixed key has never been stored.
        return preferences.getString(key + VERSION_SUFFIX, null);
    }

    public void setStoredStringValue(String key, String val) {
        setStoredStringValueFromKeystore(SHARED_PREFERENCES, key, val);
    }

    public boolean setStoredStringValueFromKeystore(String preferencesName, String key, String val) {
        SharedPreferences preferences = GngApplication.getApp().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key + VERSION_SUFFIX, val);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Clears every entry in the named file, including keys stored without the suffix.
     */
    public void clearKeystore(String preferencesName) {
        SharedPreferences preferences = GngApplication.getApp().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();

        ed.clear();
        ed.apply();
    }

    /**
     * Empties the default file, so the push sound and vibration getters fall back to their Const
     * defaults.
     */
    public void reset() {
        GngApplication.getApp().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public boolean getAppPushModeSound() {
        return getStoredBooleanValue(KEY_APP_PUSH_MODE_SOUND, Const.PUSH_MODE_DEFAULT_SOUND);
    }

    public void setAppPushModeSound(boolean val) {
        setStoredBooleanValue(KEY_APP_PUSH_MODE_SOUND, val);
    }

    public boolean getAppPushModeVibration() {
        return getStoredBooleanValue(KEY_APP_PUSH_MODE_VIBRATION, Const.PUSH_MODE_DEFAULT_VIBRATION);
    }

    public void setAppPushModeVibration(boolean val) {
        setStoredBooleanValue(KEY_APP_PUSH_MODE_VIBRATION, val);
    }

    /**
     * Returns true regardless of any stored value.
     */
    public boolean enabledAppPush() {
        return true;
    }
}
