/*
 * Runnable that flushes the given CanvasController each time it runs.
 */
package app.overlay;

class RepaintTask implements Runnable {
  private final CanvasController canvas;

  public void run() {
    canvas.flush();
  }

  RepaintTask(CanvasController ctrl) {
    canvas = ctrl;
  }
}
