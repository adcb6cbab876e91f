/*
 * Flags subclass whose start, stop, reset, tick and skip callbacks ignore their input and whose
 * isDone always returns false.
 */
package app.partition;

/**
 * Escucha que no hace nada.
 */
class NoOpListener extends Flags {
  public boolean isDone() {
    return false;
  }

  public void onStart() {
  }

  public void onStop() {
  }

  public void onReset() {
  }

  public void onTick(long value) {
  }

  public void onSkip(long value) {
  }
}
