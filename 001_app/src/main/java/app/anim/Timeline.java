package app.anim;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

/**
 * Plays animations: each one is started, then its progress is set from the clock about thirty
 * times a second until its duration has passed, when it gets progress 1 and is reset. After each
 * frame the targets (views, or components) are repainted; listeners hear when an animation ends.
 * A blocking timeline returns from play once the animation is done.
 */
public class Timeline {
   private final boolean blocking;
   private final List listeners = new ArrayList();
   private final List targets = new ArrayList();
   private double speed = 1.0;
   private int frameMillis = 33;
   private volatile boolean playing;

   public Timeline() {
      this(true);
   }

   public Timeline(boolean blocking) {
      this.blocking = blocking;
   }

   /** The speed factor: 2 plays an animation in half its duration. */
   static double scaleOf(Timeline t) {
      return t.speed;
   }

   public void setSpeed(double speed) {
      if (speed > 0)
         this.speed = speed;
   }

   public double getSpeed() {
      return speed;
   }

   public boolean isBlocking() {
      return blocking;
   }

   public boolean isPlaying() {
      return playing;
   }

   public void setFrameMillis(int millis) {
      frameMillis = Math.max(1, millis);
   }

   public void addListener(AnimationListener l) {
      listeners.add(l);
   }

   public void removeListener(AnimationListener l) {
      listeners.remove(l);
   }

   /** Something repainted after each frame: a component, or a listener told when play ends. */
   public void add(Object target) {
      if (target instanceof AnimationListener)
         listeners.add(target);
      else
         targets.add(target);
   }

   public void setTarget(Object target) {
      targets.clear();
      add(target);
   }

   public void schedule(Animation a) {
      play(a);
   }

   /** Plays the animation; a blocking timeline returns when it is done. */
   public void play(final Animation a) {
      if (blocking) {
         run(a);
         return;
      }
      Thread t = new Thread("Timeline") {
         public void run() {
            Timeline.this.run(a);
         }
      };
      t.setDaemon(true);
      t.start();
   }

   private void run(Animation a) {
      playing = true;
      AnimationClock clock = new AnimationClock(this, a);
      onEdt(new StartTask(a));
      boolean done = false;
      try {
         while (!done) {
            final boolean[] finished = new boolean[1];
            final AnimationClock c = clock;
            onEdt(new Runnable() {
               public void run() {
                  finished[0] = c.tick();
               }
            });
            done = finished[0];
            repaintTargets();
            if (!done)
               Thread.sleep(frameMillis);
         }
      } catch (InterruptedException e) {
         onEdt(new ResetTask(a));
         notifyListeners(AnimationEvent.STATE_CANCELLED);
         Thread.currentThread().interrupt();
         return;
      } finally {
         playing = false;
      }
      notifyListeners(AnimationEvent.STATE_FINISHED);
   }

   private void repaintTargets() {
      for (int i = 0; i < targets.size(); i++) {
         final Object o = targets.get(i);
         if (o instanceof Component) {
            final Component c = (Component) o;
            onEdt(new Runnable() {
               public void run() {
                  c.repaint();
               }
            });
         }
      }
   }

   private void notifyListeners(int type) {
      AnimationListener[] ls = (AnimationListener[]) listeners.toArray(new AnimationListener[0]);
      onEdt(new ListenerNotifier(this, ls, new AnimationEvent(this, type)));
   }

   /** Runs the task on the event thread, waiting for it, or at once when already there. */
   private static void onEdt(Runnable r) {
      if (SwingUtilities.isEventDispatchThread()) {
         r.run();
         return;
      }
      try {
         SwingUtilities.invokeAndWait(r);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      } catch (InvocationTargetException e) {
         Throwable cause = e.getCause();
         if (cause instanceof RuntimeException)
            throw (RuntimeException) cause;
         throw new IllegalStateException(cause);
      }
   }
}
