package app.overlay;

import javax.swing.JComponent;

/**
 * While the floating-component dispatcher is active on a view, a hidden root component sits in
 * the view's canvas, so that components the events are redispatched to have a showing ancestor.
 */
final class CaptureSession {
   private final HiddenRootComponent root = new HiddenRootComponent(this);

   static CaptureSession install(JComponent canvas) {
      CaptureSession s = new CaptureSession();
      canvas.add(s.root);
      return s;
   }

   void uninstall(JComponent canvas) {
      canvas.remove(root);
   }
}
