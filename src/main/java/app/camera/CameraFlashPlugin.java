package app.camera;

import android.content.Context;

public final class CameraFlashPlugin implements io.flutter.embedding.engine.g.a_2 {
   private f.a.c.a.j channel;
   /**
    * The Dart side must use this exact channel name.
    */
   private final String channelName = "plugins.flutter.io/xcontrol_handle_camera_flash";

   static {
      new Companion();
   }

   private final void teardownChannel() {
      // Expects setupChannel to have run first. With channel still null, this throws
      // NullPointerException.
      f.a.c.a.j current = this.channel;
      current.a(null);
      this.channel = null;
   }

   private final void setupChannel(f.a.c.a.b_2 messenger, Context context) {
      this.channel = new f.a.c.a.j(messenger, this.channelName);
      // Each setup builds a new handler bound to the binding's context.
      CameraMethodHandler handler = new CameraMethodHandler(context);
      f.a.c.a.j current = this.channel;
      current.a(handler);
   }

   @Override
   public void a(io.flutter.embedding.engine.g.a_2.b_2 binding) {
      this.teardownChannel();
   }

   @Override
   public void b(io.flutter.embedding.engine.g.a_2.b_2 flutterPluginBinding) {
      f.a.c.a.b_2 messenger = flutterPluginBinding.b();
      Context context = flutterPluginBinding.a();
      this.setupChannel(messenger, context);
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
