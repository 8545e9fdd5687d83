/*
 * Stores the camera settings in SharedPreferences: the chosen camera API name and whether one was
 * chosen, two torch integers and a frequency, whether the phone is in a list, and two array
 * strings. Key names live in static fields read through getters, and the nested accessor's
 * singleton INSTANCE does all reads and writes against a SharedPreferences the caller passes in.
 * Each write opens its own editor and ends with apply(), so the in-memory value changes at once
 * while the disk write happens later. Reads fall back to fixed defaults when a key is absent.
 */
package app.camera;

import android.content.SharedPreferences;
import android.util.Log;

public final class CameraPrefs {

    /**
     * Each key is read by one getter and written by one setter in PrefsAccessor; the two torch
     * keys share one setter, as do the two array keys.
     */
    private static String currentApiKey = "PREFERENCES_CURRENT_API_CAMERA_XCONTROL";
    private static String alreadyChosenApiKey = "PREFERENCES_ALREADY_CHOOSE_API_CAMERA_XCONTROL";
    private static String torchTrueKey = "PREFERENCES_MEDIA_TORCH_TRUE_XCONTROL";
    private static String torchFalseKey = "PREFERENCES_MEDIA_TORCH_FALSE_XCONTROL";
    private static String torchFrequencyKey = "PREFERENCES_MEDIA_TORCH_FREQUENCY_XCONTROL";
    private static String phoneInListKey = "PREFERENCES_PHONE_IN_LIST_XCONTROL";
    private static String arrayTrueKey = "PREFERENCES_ARRAY_TRUE";
    private static String arrayFalseKey = "PREFERENCES_ARRAY_FALSE";

    /**
     * The private constructor leaves this as the only instance, and it holds no state, so every
     * call works only on the preferences passed in.
     */
    public static final CameraPrefs.PrefsAccessor INSTANCE = new CameraPrefs.PrefsAccessor();

    public static final String getAlreadyChosenApiKey() {
        return alreadyChosenApiKey;
    }

    public static final String getArrayFalseKey() {
        return arrayFalseKey;
    }

    public static final String getArrayTrueKey() {
        return arrayTrueKey;
    }

    public static final String getCurrentApiKey() {
        return currentApiKey;
    }

    public static final String getTorchFalseKey() {
        return torchFalseKey;
    }

    public static final String getTorchFrequencyKey() {
        return torchFrequencyKey;
    }

    public static final String getTorchTrueKey() {
        return torchTrueKey;
    }

    public static final String getPhoneInListKey() {
        return phoneInListKey;
    }

    public static final class PrefsAccessor {

        private PrefsAccessor() {}

        // doubles are stored as their raw long bits
        public final double getDouble(SharedPreferences preferences, String key, double defaultValue) {
            // The default is turned into bits first so getLong can hand it back unchanged when the
            // key is absent; 1.0 comes back as exactly 1.0. Write this key only through putDouble,
            // because getLong on a value stored with another type throws ClassCastException.
            return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToRawLongBits(defaultValue)));
        }

        /**
         * Returns the editor so calls can chain; the caller must still apply or commit it.
         */
        public final SharedPreferences.Editor putDouble(SharedPreferences.Editor editor, String key, double value) {
            return editor.putLong(key, Double.doubleToRawLongBits(value));
        }

        public final void setTorchFrequency(SharedPreferences preferences, double torchFrequency) {
            SharedPreferences.Editor editor = preferences.edit();
            // Read back by getTorchFrequency, which yields 1.0 if this was never called.
            putDouble(editor, CameraPrefs.getTorchFrequencyKey(), torchFrequency).apply();
        }

        public final void setTorchValues(SharedPreferences preferences, int on, int off) {
            // Both values go through one editor, so a single apply() stores them together.
            preferences.edit().putInt(CameraPrefs.getTorchTrueKey(), on).putInt(CameraPrefs.getTorchFalseKey(), off).apply();
        }

        public final void setCurrentApi(SharedPreferences preferences, String value) {
            preferences.edit().putString(CameraPrefs.getCurrentApiKey(), value).apply();
            // Each saved API name is also logged at debug level.
            Log.d("FULANO_TESTE_CAMERA", "save camera -> " + value);
        }

        public final void setArrayValues(SharedPreferences preferences, String on, String off) {
            preferences.edit().putString(CameraPrefs.getArrayTrueKey(), on).putString(CameraPrefs.getArrayFalseKey(), off).apply();
        }

        public final void setAlreadyChosenApi(SharedPreferences preferences, boolean value) {
            preferences.edit().putBoolean(CameraPrefs.getAlreadyChosenApiKey(), value).apply();
        }

        public final boolean isAlreadyChosenApi(SharedPreferences preferences) {
            return preferences.getBoolean(CameraPrefs.getAlreadyChosenApiKey(), false);
        }

        public final String getArrayFalse(SharedPreferences preferences) {
            // Empty string when unset.
            return preferences.getString(CameraPrefs.getArrayFalseKey(), "");
        }

        public final void setPhoneInList(SharedPreferences preferences, boolean value) {
            preferences.edit().putBoolean(CameraPrefs.getPhoneInListKey(), value).apply();
        }

        public final String getArrayTrue(SharedPreferences preferences) {
            return preferences.getString(CameraPrefs.getArrayTrueKey(), "");
        }

        public final String getCurrentApi(SharedPreferences preferences) {
            // Falls back to "camera2" when nothing was saved, so this getter alone cannot tell the
            // default from a stored "camera2".
            return preferences.getString(CameraPrefs.getCurrentApiKey(), "camera2");
        }

        public final boolean isPhoneInList(SharedPreferences preferences) {
            return preferences.getBoolean(CameraPrefs.getPhoneInListKey(), false);
        }

        public final double getTorchFrequency(SharedPreferences preferences) {
            return getDouble(preferences, CameraPrefs.getTorchFrequencyKey(), 1.0);
        }

        public final int getTorchFalse(SharedPreferences preferences) {
            // 0 when unset, the same as a stored 0, and likewise for getTorchTrue.
            return preferences.getInt(CameraPrefs.getTorchFalseKey(), 0);
        }

        public final int getTorchTrue(SharedPreferences preferences) {
            return preferences.getInt(CameraPrefs.getTorchTrueKey(), 0);
        }
    }
}
