/*
 * Checks CameraPrefs on a private preferences file: every getter's value when nothing is stored,
 * then that each setter's value reads back. The frequency is compared bit for bit, both as the
 * long stored under its key and as the double returned. The value used is 0.1 + 0.2, which is
 * 0.30000000000000004 as a double and would not survive narrowing to a float.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraPrefsTest {
    /**
     * Robolectric gives each test a fresh application, so this file starts empty in both tests.
     */
    private final SharedPreferences preferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("camera", Context.MODE_PRIVATE);

    @Test
    public void unsetValuesGiveTheDocumentedDefaults() {
        // These are the values CameraMethodHandler is left with on a phone not found in
        // DeviceTable.
        assertEquals("camera2", CameraPrefs.INSTANCE.getCurrentApi(preferences));
        assertFalse(CameraPrefs.INSTANCE.isAlreadyChosenApi(preferences));
        assertFalse(CameraPrefs.INSTANCE.isPhoneInList(preferences));
        assertEquals(0, CameraPrefs.INSTANCE.getTorchTrue(preferences));
        assertEquals(0, CameraPrefs.INSTANCE.getTorchFalse(preferences));
        assertEquals(1.0, CameraPrefs.INSTANCE.getTorchFrequency(preferences), 0.0);
        assertEquals("", CameraPrefs.INSTANCE.getArrayTrue(preferences));
        assertEquals("", CameraPrefs.INSTANCE.getArrayFalse(preferences));
    }

    @Test
    public void eachSetterIsReadBackAndDoublesKeepTheirRawBits() {
        double frequency = 0.1 + 0.2;
        CameraPrefs.INSTANCE.setTorchFrequency(preferences, frequency);
        // The first argument is read back by getTorchTrue, the second by getTorchFalse.
        CameraPrefs.INSTANCE.setTorchValues(preferences, 11, 3);
        CameraPrefs.INSTANCE.setCurrentApi(preferences, "xcontrol_pref_camera_1_in_use");
        CameraPrefs.INSTANCE.setArrayValues(preferences, "on", "off");
        CameraPrefs.INSTANCE.setAlreadyChosenApi(preferences, true);
        CameraPrefs.INSTANCE.setPhoneInList(preferences, true);

        // Reading the raw long pins the storage format: a value stored as any other type makes
        // getLong throw.
        assertEquals(Double.doubleToRawLongBits(frequency), preferences.getLong(CameraPrefs.getTorchFrequencyKey(), 0));
        assertEquals(Double.doubleToRawLongBits(frequency), Double.doubleToRawLongBits(CameraPrefs.INSTANCE.getTorchFrequency(preferences)));
        assertEquals(11, CameraPrefs.INSTANCE.getTorchTrue(preferences));
        assertEquals(3, CameraPrefs.INSTANCE.getTorchFalse(preferences));
        assertEquals("xcontrol_pref_camera_1_in_use", CameraPrefs.INSTANCE.getCurrentApi(preferences));
        assertEquals("on", CameraPrefs.INSTANCE.getArrayTrue(preferences));
        assertEquals("off", CameraPrefs.INSTANCE.getArrayFalse(preferences));
        assertTrue(CameraPrefs.INSTANCE.isAlreadyChosenApi(preferences));
        assertTrue(CameraPrefs.INSTANCE.isPhoneInList(preferences));
    }
}
