/*
 * A manual run that prints instead of asserting: it launches the app with AppTest's helpers, sends
 * one bit string over MainActivity's channel and then over the plugin channel, and prints each
 * torch or flash change with its time since that call began. The bits and an optional phone model
 * come from system properties. With a listed model, the plugin takes the old Camera path, which is
 * watched by polling its flash mode between main-looper turns.
 */
package br.com.zalrino.xcontrol;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import app.camera.CameraPrefs;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * The start command, outside the normal test run: mvn -B -q test -Dtest=StartApp -Dbits=1011
 * (and -Dmodel=SM-J510MN for a phone in the table). It starts the app on a host phone with one
 * camera, sends the bits over both channels as the Dart side would, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Reset before each call so both timelines start at zero; volatile because the torch callback
     * reads it.
     */
    private volatile long callStart;

    private long sinceCall() {
        return (System.nanoTime() - callStart) / 1_000_000;
    }

    @Test
    public void start() throws Exception {
        String bits = System.getProperty("bits", "1011");
        String model = System.getProperty("model");
        if (model != null) {
            // Set before launch, so the plugin's one-time DeviceTable lookup sees this model.
            ShadowBuild.setModel(model);
        }
        ActivityController<? extends Activity> controller = AppTest.launch(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                System.out.println("  torch " + (enabled ? "on" : "off") + " at " + sinceCall() + " ms");
            }
        });
        BinaryMessenger messenger = ((MainActivity) controller.get()).getFlutterEngine().getDartExecutor().getBinaryMessenger();

        System.out.println(AppTest.APP_CHANNEL + ": blinkCamera;" + bits);
        callStart = System.nanoTime();
        AppTest.Reply reply = AppTest.invoke(messenger, AppTest.APP_CHANNEL, "blinkCamera;" + bits);
        // The app channel answers at once, so this line comes before most of the torch lines from
        // its thread.
        System.out.println("  reply " + reply.value + " at " + sinceCall() + " ms");
        // Joined so the plugin's sequence does not overlap the first one.
        AppTest.joinBlinkThreads();

        // The host keeps one parameter set per old-API camera: the app's old Camera path changes this one.
        Camera camera = Camera.open();
        Camera.Parameters flash = camera.getParameters();
        camera.release();
        // An array so that the polling lambda can keep the last mode it printed.
        String[] flashMode = {flash.getFlashMode()};

        System.out.println(AppTest.PLUGIN_CHANNEL + ": blinkCamera;" + bits + " on model " + Build.MODEL);
        callStart = System.nanoTime();
        reply = AppTest.invoke(messenger, AppTest.PLUGIN_CHANNEL, "blinkCamera;" + bits);
        AppTest.idleUntilReplied(reply, () -> {
            if (!Objects.equals(flashMode[0], flash.getFlashMode())) {
                flashMode[0] = flash.getFlashMode();
                System.out.println("  flash " + flashMode[0] + " at " + sinceCall() + " ms");
            }
        });
        System.out.println("  reply " + reply.value + " at " + sinceCall() + " ms, sent with "
                + CameraPrefs.INSTANCE.getCurrentApi(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())));
        if (model != null) {
            System.out.println("  old Camera's flash mode left " + flash.getFlashMode());
        }
    }
}
