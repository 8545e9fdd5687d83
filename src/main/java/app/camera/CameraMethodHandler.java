/*
 * Answers the plugin channel's blink request: it takes the bits from the method name, makes sure a
 * camera API and torch timing are stored for this phone, starts a sending thread with them, and
 * replies only when a finished broadcast arrives. The choice is made once, by matching Build.MODEL
 * against DeviceTable. The receiver is registered before the thread starts, so a broadcast sent at
 * once is not missed, and it removes itself on the first one.
 */
package app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers "blinkCamera;<bits>" on the plugin's channel. The phone's row of DeviceTable is chosen
 * once and kept with CameraPrefs; the reply comes when the sending thread broadcasts that it has
 * finished.
 */
public final class CameraMethodHandler implements MethodChannel.MethodCallHandler {
    private final Context context;

    public CameraMethodHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // The payload travels inside the method name, as on MainActivity's channel.
        String[] parts = call.method.split(";");
        // Any other first part, including an empty method name, is refused before preferences are
        // touched.
        if (!parts[0].equals("blinkCamera")) {
            result.notImplemented();
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is set only after chooseApi returns, so a row that fails to parse makes
        // chooseApi throw and the lookup runs again on the next call.
        if (!CameraPrefs.INSTANCE.isAlreadyChosenApi(preferences)) {
            chooseApi(preferences);
            CameraPrefs.INSTANCE.setAlreadyChosenApi(preferences, true);
        }

        int torchFalse = CameraPrefs.INSTANCE.getTorchFalse(preferences);
        int torchTrue = CameraPrefs.INSTANCE.getTorchTrue(preferences);
        double torchFrequency = CameraPrefs.INSTANCE.getTorchFrequency(preferences);
        // Built before the receiver is registered: a constructor that throws leaves none behind.
        Thread thread;
        // A method with no ';' has no parts[1], so either constructor call throws before any
        // receiver exists. Any stored value other than this one, including the unset "camera2",
        // takes the Camera2 path.
        if ("xcontrol_pref_camera_1_in_use".equals(CameraPrefs.INSTANCE.getCurrentApi(preferences))) {
            thread = new FlashBlinkThread(parts[1], torchFalse, torchTrue, torchFrequency, context);
        } else {
            thread = new Camera2Thread(parts[1], torchFalse, torchTrue, torchFrequency, context);
        }

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Removed first so that this call's result is answered only once.
                broadcastManager.unregisterReceiver(this);
                result.success(1);
            }
        }, new IntentFilter("xcontrol.camera.broadcastThreadAction"));
        thread.start();
    }

    // Keeps the timing of the DeviceTable row whose model matches this phone's, ignoring case and
    // everything but letters and digits.
    private void chooseApi(SharedPreferences preferences) {
        String model = Build.MODEL.replaceAll("[^A-Za-z0-9]", "");
        for (String[] device : DeviceTable.devices) {
            // The first match wins: Build.MODEL "SM-J510MN" becomes "SMJ510MN", which matches a
            // row written "sm j510mn". Column 2 goes to getTorchTrue, 3 to getTorchFalse, 4 is the
            // frequency and 5 the API.
            if (device[6].replaceAll("[^A-Za-z0-9]", "").equalsIgnoreCase(model)) {
                CameraPrefs.INSTANCE.setCurrentApi(preferences, device[5]);
                CameraPrefs.INSTANCE.setTorchValues(preferences, Integer.parseInt(device[2]), Integer.parseInt(device[3]));
                CameraPrefs.INSTANCE.setTorchFrequency(preferences, Double.parseDouble(device[4]));
                CameraPrefs.INSTANCE.setPhoneInList(preferences, true);
                return;
            }
        }
        // Nothing else is stored, so the getters give CameraPrefs's unset values, such as
        // "camera2".
        CameraPrefs.INSTANCE.setPhoneInList(preferences, false);
    }
}
