/*
 * Plays a string of characters as timed torch pulses on the device camera, then announces that it
 * finished with a local broadcast. The constructor opens the camera, turns the flash off and
 * builds on and off durations for each slot: slot 0 is a lead pulse, slots 1 to the payload length
 * hold one character each, and the slot after them is a tail. run() pulses the torch once per slot
 * using busy-wait timing, releases the camera, waits two seconds and sends the broadcast. The
 * camera field is shared, and it is released by run() or, when the thread is not alive, by
 * interrupt().
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class FlashBlinkThread extends Thread {

    /**
     * Sent once, at the very end of run(); the action string is all a receiver has to match.
     */
    private final Intent broadcastIntent;
    private final String torchMode;
    private final String offMode;
    private Boolean[] flashBits;
    private String[] modes;
    private Long[] onDurations;
    private Long[] offDurations;
    private long leadOnMs;
    private long leadOffMs;
    private final long tailOnMs;
    private final long tailOffMs;
    private long defaultOnMs;
    private long defaultOffMs;
    private long flashOnMs;
    private long flashOffMs;
    private String payload;
    private Camera camera;
    private Camera.Parameters cameraParams;
    /**
     * Reset at each switch of flash mode, so each wait counts from the moment that mode was
     * applied.
     */
    private long phaseStart;
    /**
     * A byte cast of the payload length, so it matches the real length only up to 127; the
     * 48-entry arrays cap it lower, at 46.
     */
    private byte payloadLength;
    private int rightLevel;
    private int leftLevel;
    /**
     * Multiplies every on and off duration in run(): 1.0 plays them as built, and 2.0 doubles each
     * one.
     */
    private double timeScale;
    private LocalBroadcastManager broadcastManager;
    private long lastTime;

    public FlashBlinkThread(String payloadThread, int rightLevelVal, int leftLevelVal,
                            double timeScaleVal, Context context) {
        super();


        this.broadcastIntent = new Intent("xcontrol.camera.broadcastThreadAction");
        // Base timings in milliseconds. Each on/off pair adds up to 100, and the level shifts
        // below move time between on and off without changing that sum.
        this.leadOnMs = 50L;
        this.leadOffMs = 50L;
        this.tailOnMs = 50L;
        this.tailOffMs = 50L;
        this.defaultOnMs = 75L;
        this.defaultOffMs = 25L;
        this.flashOnMs = 25L;
        this.flashOffMs = 75L;
        this.torchMode = "Camera.Parameters.FLASH_MODE_TORCH";
        this.offMode = "Camera.Parameters.FLASH_MODE_OFF";
        // Every array has 48 slots, so a payload may have at most 46 characters: slot 0 is the
        // lead and slot payloadLength + 1 is the tail.
        this.flashBits = new Boolean[]{
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false};
        this.modes = new String[]{
                this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode,
                this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode,
                this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode,
                this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode,
                this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode,
                this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode, this.offMode};
        // These first fills use the unshifted 75 and 25 ms and are replaced below, once the levels
        // have shifted the defaults.
        this.onDurations = new Long[]{
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs};
        this.offDurations = new Long[]{
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs};
        this.payload = "";
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.payloadLength = (byte) payloadThread.length();
        this.rightLevel = rightLevelVal;
        this.leftLevel = leftLevelVal;
        this.timeScale = timeScaleVal;
        // On time shifts by leftLevel - rightLevel and off time by the opposite amount. For
        // example, left 3 and right 1 give a default of 77 on / 23 off and a flash timing of 27 on
        // / 73 off, so each slot still lasts 100 ms before scaling.
        this.defaultOnMs += (long) this.leftLevel - (long) this.rightLevel;
        this.defaultOffMs += (long) this.rightLevel - (long) this.leftLevel;
        this.flashOnMs += (long) this.leftLevel - (long) this.rightLevel;
        this.flashOffMs += (long) this.rightLevel - (long) this.leftLevel;
        // Refilled so that the slots without a '1' carry the shifted defaults.
        this.onDurations = new Long[]{
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs,
                this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs, this.defaultOnMs};
        this.offDurations = new Long[]{
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs,
                this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs, this.defaultOffMs};
        // The camera is opened on the constructing thread, and Camera.open() throws if it cannot
        // connect, so a busy camera makes construction fail before anything plays.
        this.camera = Camera.open();
        Camera cam = this.camera;
        this.cameraParams = cam.getParameters();
        this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cam.setParameters(this.cameraParams);
        cam.startPreview();
        this.payload = payloadThread;
        // The lead and tail slots get the 50 ms bases with the same level shift; with payload
        // "101" the tail is slot 4.
        this.onDurations[0] = this.leadOnMs + (long) this.leftLevel - (long) this.rightLevel;
        this.offDurations[0] = this.leadOffMs + (long) this.rightLevel - (long) this.leftLevel;
        this.onDurations[this.payloadLength + 1] = this.tailOnMs + (long) this.leftLevel - (long) this.rightLevel;
        this.offDurations[this.payloadLength + 1] = this.tailOffMs + (long) this.rightLevel - (long) this.leftLevel;

        // every '1' in the payload gets the flash timings for its slot
        for (int bitIndex = this.payloadLength; bitIndex >= 1; bitIndex--) {
            // Character bitIndex - 1 maps to slot bitIndex, leaving slot 0 for the lead. Only an
            // exact '1' switches a slot to flash timings, and any other character keeps the
            // defaults, so "1x1" plays the same as "101".
            if (String.valueOf(this.payload.charAt(bitIndex - 1)).equals("1")) {
                this.flashBits[bitIndex] = true;
                this.modes[bitIndex] = this.torchMode;
                this.onDurations[bitIndex] = this.flashOnMs;
                this.offDurations[bitIndex] = this.flashOffMs;
            }
        }
    }

    @Override
    public void interrupt() {
        // While run() plays, it ends after the current slot and releases the camera itself. Else the
        // camera is released here, and a second call finds camera null and only interrupts.
        Camera cam = this.camera;
        if (cam != null && !this.isAlive()) {
            cam.release();
            this.camera = null;
            this.cameraParams = null;
        }

        super.interrupt();
    }

    @Override
    public void run() {
        Camera cam = this.camera;
        // start() must come before any interrupt(), because an interrupt on an unstarted thread
        // releases the camera and sets it to null, and this line would then fail.
        this.cameraParams = cam.getParameters();
        this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cam.setParameters(this.cameraParams);
        cam.startPreview();
        this.cameraParams = cam.getParameters();
        this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cam.setParameters(this.cameraParams);
        cam.startPreview();
        // busy-wait before the sequence starts
        long millis = System.currentTimeMillis();
        while (System.currentTimeMillis() - millis < 500) {
        }
        // i indexes the timing arrays. The interrupt check sits in the do-while condition, so an
        // interrupt during the 500 ms wait still lets slot 0 play.
        int i = 0;
        // The do-while runs i from 0 through payloadLength + 1 inclusive, so payload "101" gives
        // five slots; an interrupt ends it after the current slot.
        int wcount = this.payloadLength + 1;
        if (0 <= wcount) {
            do {
                // The torch is lit in every slot, the lead and tail included; a '1' differs only
                // by a shorter on time and a longer off time.
                this.phaseStart = System.currentTimeMillis();
                this.cameraParams = cam.getParameters();
                this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(this.cameraParams);
                cam.startPreview();

                // keep the torch on for the slot's scaled on-duration
                while (System.currentTimeMillis() - this.phaseStart < this.onDurations[i].longValue() * this.timeScale) {
                }

                // Elapsed whole milliseconds are compared with a double product, so a 27 ms on
                // time with timeScale 1.5 holds until 41 ms have passed, the first whole value
                // that is not below 40.5.
                this.phaseStart = System.currentTimeMillis();
                this.cameraParams = cam.getParameters();
                this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cam.setParameters(this.cameraParams);
                cam.startPreview();

                // keep the torch off for the slot's scaled off-duration
                while (System.currentTimeMillis() - this.phaseStart < this.offDurations[i].longValue() * this.timeScale) {
                }
            } while (i++ != wcount && !this.isInterrupted());
        }

        // The torch ends off whether the loop finished or stopped on an interrupt, and clearing
        // the field afterwards lets a later interrupt() skip its own release.
        this.cameraParams = cam.getParameters();
        this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cam.setParameters(this.cameraParams);
        cam.startPreview();
        if (cam != null) {
            cam.release();
            this.camera = null;
            this.cameraParams = null;
        }

        // Two more seconds of busy waiting pass, so receivers hear of the end about 2 s after the
        // torch goes dark.
        this.lastTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - this.lastTime < 2000) {
        }

        // The intent carries no extras; its action alone signals that playback ended.
        this.broadcastManager.sendBroadcast(this.broadcastIntent);
    }
}
