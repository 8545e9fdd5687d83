/*
 * Registers a Flutter method channel when the plugin attaches to an engine and clears it on
 * detach. Calls on that channel go to a CameraMethodHandler built from the application context,
 * which outlives any activity.
 */
package app.camera;

import android.content.Context;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class CameraFlashPlugin implements FlutterPlugin {
   private MethodChannel channel;
   private final String channelName = "plugins.flutter.io/xcontrol_handle_camera_flash";

   private final void teardownChannel() {
      MethodChannel current = this.channel;
      // This relies on onAttachedToEngine having run first; a detach without a prior attach would
      // find channel null and throw.
      current.setMethodCallHandler(null);
      this.channel = null;
   }

   private final void setupChannel(BinaryMessenger messenger, Context context) {
      this.channel = new MethodChannel(messenger, this.channelName);
      CameraMethodHandler handler = new CameraMethodHandler(context);
      MethodChannel current = this.channel;
      current.setMethodCallHandler(handler);
   }

   @Override
   public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
      this.teardownChannel();
   }

   @Override
   public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
      BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
      Context context = flutterPluginBinding.getApplicationContext();
      this.setupChannel(messenger, context);
   }
}
