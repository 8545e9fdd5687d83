/*
 * Launches the app as the launcher would, under Robolectric with one host camera, and calls both
 * method channels through the engine's messenger as the Dart side does. Torch changes of the
 * camera2 camera are recorded with their times, so tests can check the order of on and off states
 * and compare pulse lengths; the old Camera path is seen through its flash parameters instead.
 * MainActivity's channel replies at once and its threads are joined. The plugin channel replies
 * only after its broadcast runs on the main looper, which the tests idle themselves.
 */
package br.com.zalrino.xcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.camera.CameraPrefs;
import app.camera.FlashBlinkThread;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/** The app as Android starts it through its manifest, and both of its channels. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String APP_CHANNEL = "samples.flutter.dev/camera";
    static final String PLUGIN_CHANNEL = "plugins.flutter.io/xcontrol_handle_camera_flash";

    /** Each torch change of the camera2 camera, and when it came. */
    static final class Torch extends CameraManager.TorchCallback {
        /**
         * Filled by the callback while tests read them; the synchronized callback keeps each time
         * at the same index as its state.
         */
        final List<Boolean> states = Collections.synchronizedList(new ArrayList<>());
        final List<Long> nanos = Collections.synchronizedList(new ArrayList<>());

        @Override
        public synchronized void onTorchModeChanged(String cameraId, boolean enabled) {
            nanos.add(System.nanoTime());
            states.add(enabled);
        }

        /**
         * Indices are positions in the recorded sequence, so millisBetween(4, 5) is how long the
         * fifth state lasted, truncated to whole milliseconds.
         */
        long millisBetween(int from, int to) {
            return (nanos.get(to) - nanos.get(from)) / 1_000_000;
        }
    }

    /** What the Dart side gets back from a channel. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Stays null until answered, which idleUntilReplied relies on; volatile so the polling
         * thread sees a value set on another thread.
         */
        volatile Object value;
        volatile boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    private final Torch torch = new Torch();
    private ActivityController<? extends Activity> controller;
    private BinaryMessenger messenger;

    /** Adds one camera and starts the activity that the manifest's launcher intent names. */
    static ActivityController<? extends Activity> launch(CameraManager.TorchCallback torchCallback) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraManager cameraManager = context.getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Registered before launch, so every torch change the app makes is recorded, including the
        // off set while a thread is built.
        cameraManager.registerTorchCallback(torchCallback, null);
        // Going through the manifest's launcher intent checks that it names MainActivity; with no
        // launcher entry, resolveActivity fails here with an exception.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String activityName = context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), launcher).setup();
    }

    static Reply invoke(BinaryMessenger messenger, String channel, String method) {
        Reply reply = new Reply();
        // This messenger runs the handler inside invokeMethod, so a reply given at once is set
        // before this returns.
        new MethodChannel(messenger, channel).invokeMethod(method, null, reply);
        return reply;
    }

    /** Runs the main looper, where the plugin's broadcast arrives, until the reply comes. */
    static void idleUntilReplied(Reply reply, Runnable eachTurn) throws InterruptedException {
        // A 30 s deadline: on timeout the value is still null and the caller's assertEquals fails.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (reply.value == null && System.nanoTime() < deadline) {
            // The plugin's broadcast is posted to the main looper, which runs only when idled on
            // this thread.
            shadowOf(Looper.getMainLooper()).idle();
            eachTurn.run();
            Thread.sleep(2);
        }
    }

    /** MainActivity's threads send no broadcast: wait for them to end. */
    static void joinBlinkThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MainActivity.BlinkThread) {
                thread.join();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        controller = launch(torch);
        messenger = ((MainActivity) controller.get()).getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    @Test
    public void launcherIntentStartsMainActivityWhoseChannelAnswers() throws Exception {
        assertEquals(MainActivity.class, controller.get().getClass());
        assertEquals(1, invoke(messenger, APP_CHANNEL, "blinkCamera;1").value);
        joinBlinkThreads();
    }

    @Test
    public void appChannelRepliesAtOnceThenPulsesEachBitBetweenMarkers() throws Exception {
        Reply reply = invoke(messenger, APP_CHANNEL, "blinkCamera;10");
        assertEquals(1, reply.value);
        // When the reply is read, the torch has not been on yet, so the answer came before any
        // pulse.
        assertFalse(torch.states.contains(true));
        joinBlinkThreads();

        // Off while built, off as it runs, then start marker, '1', '0' and end marker.
        assertEquals(Arrays.asList(false, false, true, false, true, false, true, false, true, false), torch.states);
        // A '1' is short on and long off, a '0' long on and short off.
        assertTrue(torch.millisBetween(6, 7) > torch.millisBetween(4, 5));
        // For the offs, 5 to 6 follows the '1' pulse and 7 to 8 follows the '0' pulse; the line
        // above compares the on times 6 to 7 and 4 to 5.
        assertTrue(torch.millisBetween(5, 6) > torch.millisBetween(7, 8));
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        assertTrue(invoke(messenger, APP_CHANNEL, "blinkScreen;1").notImplemented);
        assertTrue(invoke(messenger, PLUGIN_CHANNEL, "blinkScreen;1").notImplemented);
    }

    @Test
    public void pluginSendsWithCamera2OnAPhoneNotInTheTableAndRepliesAfterTheBroadcast() throws Exception {
        // 47 bits overflow the thread's tables, so that call fails and must not take a later reply.
        Reply failed = new Reply();
        // The channel lets the handler's exception reach this call. Because the thread is built
        // before a receiver is registered, the failed call leaves no receiver behind to take the
        // next broadcast.
        assertThrows(RuntimeException.class, () -> new MethodChannel(messenger, PLUGIN_CHANNEL)
                .invokeMethod("blinkCamera;" + "0".repeat(47), null, failed));
        Reply reply = invoke(messenger, PLUGIN_CHANNEL, "blinkCamera;01");
        assertNull(reply.value);
        idleUntilReplied(reply, () -> { });

        assertEquals(1, reply.value);
        assertNull(failed.value);
        // Off as the failed call's thread was built, off while built, off as it runs, four pulses,
        // then off for the trailing dark.
        assertEquals(Arrays.asList(false, false, false, true, false, true, false, true, false, true, false, false), torch.states);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The host's model has no row, so the unset default stays, while the chosen flag still
        // records that the lookup was done.
        assertEquals("camera2", CameraPrefs.INSTANCE.getCurrentApi(preferences));
        assertFalse(CameraPrefs.INSTANCE.isPhoneInList(preferences));
        assertTrue(CameraPrefs.INSTANCE.isAlreadyChosenApi(preferences));
    }

    @Test
    public void pluginSendsWithTheOldCameraOnAListedPhoneAndKeepsItsRow() throws Exception {
        // A model whose row selects the old Camera path with the timing 11, 3 and 1.0 checked
        // below.
        ShadowBuild.setModel("SM-J510MN");
        // The host keeps one parameter set per old-API camera, so this object shows the flash
        // changes the app makes later.
        Camera camera = Camera.open();
        Camera.Parameters flash = camera.getParameters();
        camera.release();

        Reply reply = invoke(messenger, PLUGIN_CHANNEL, "blinkCamera;1");
        boolean[] torchSeen = {false};
        // Sampled once per looper turn, so a torch state must last at least one turn to be seen.
        idleUntilReplied(reply, () -> torchSeen[0] |= "torch".equals(flash.getFlashMode()));

        assertEquals(1, reply.value);
        assertTrue(torchSeen[0]);
        assertEquals("off", flash.getFlashMode());
        // The camera2 torch never turned on, so the old path alone sent the bits.
        assertFalse(torch.states.contains(true));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("xcontrol_pref_camera_1_in_use", CameraPrefs.INSTANCE.getCurrentApi(preferences));
        assertEquals(11, CameraPrefs.INSTANCE.getTorchTrue(preferences));
        assertEquals(3, CameraPrefs.INSTANCE.getTorchFalse(preferences));
        assertEquals(1.0, CameraPrefs.INSTANCE.getTorchFrequency(preferences), 0.0);
        assertTrue(CameraPrefs.INSTANCE.isPhoneInList(preferences));
    }

    @Test
    public void interruptingTheOldCameraThreadEndsItsSequenceAndStillBroadcasts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Reply reply = new Reply();
        // Registered directly because no handler is involved; the thread's broadcast still arrives
        // on the main looper.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                reply.success(1);
            }
        }, new IntentFilter("xcontrol.camera.broadcastThreadAction"));
        // 42 slots of 100 ms: about 4.7 s of sending before the 2 s pause.
        FlashBlinkThread thread = new FlashBlinkThread("0".repeat(40), 0, 0, 1.0, context);
        thread.start();
        Thread.sleep(800);
        long interrupted = System.nanoTime();
        thread.interrupt();
        idleUntilReplied(reply, () -> { });

        assertEquals(1, reply.value);
        // Running to the end would take about 3.9 s more of sending plus the 2 s pause, near 5.9
        // s, so under 4 s shows that the interrupt cut the sequence short.
        assertTrue((System.nanoTime() - interrupted) / 1_000_000 < 4000);
        Camera camera = Camera.open();
        assertEquals("off", camera.getParameters().getFlashMode());
        camera.release();
    }

    @Test
    public void destroyingTheActivityDetachesThePlugin() {
        // After the detach, no handler is set for the plugin channel, so the messenger answers
        // notImplemented.
        controller.destroy();
        assertTrue(invoke(messenger, PLUGIN_CHANNEL, "blinkCamera;1").notImplemented);
    }
}
