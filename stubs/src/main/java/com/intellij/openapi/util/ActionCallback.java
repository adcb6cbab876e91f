// Stand-in for the host platform.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

/** The outcome of an action that ends later: done or rejected; callbacks run when it ends (at once if it has). */
public class ActionCallback {
  public static final ActionCallback DONE = new ActionCallback().setDone();
  public static final ActionCallback REJECTED = new ActionCallback().setRejected();

  private enum State { PENDING, DONE, REJECTED }

  private State myState = State.PENDING;
  private String myError;
  private final List<Runnable> myOnDone = new ArrayList<>();
  private final List<Runnable> myOnRejected = new ArrayList<>();

  public ActionCallback setDone() {
    List<Runnable> run;
    synchronized (this) {
      if (myState != State.PENDING) return this;
      myState = State.DONE;
      run = new ArrayList<>(myOnDone);
    }
    run.forEach(Runnable::run);
    return this;
  }

  public ActionCallback setRejected() {
    List<Runnable> run;
    synchronized (this) {
      if (myState != State.PENDING) return this;
      myState = State.REJECTED;
      run = new ArrayList<>(myOnRejected);
    }
    run.forEach(Runnable::run);
    return this;
  }

  public ActionCallback reject(String error) {
    myError = error;
    return setRejected();
  }

  public String getError() {
    return myError;
  }

  public synchronized boolean isDone() {
    return myState == State.DONE;
  }

  public synchronized boolean isRejected() {
    return myState == State.REJECTED;
  }

  public synchronized boolean isProcessed() {
    return myState != State.PENDING;
  }

  public ActionCallback doWhenDone(Runnable runnable) {
    boolean now;
    synchronized (this) {
      now = myState == State.DONE;
      if (myState == State.PENDING) myOnDone.add(runnable);
    }
    if (now) runnable.run();
    return this;
  }

  public ActionCallback doWhenRejected(Runnable runnable) {
    boolean now;
    synchronized (this) {
      now = myState == State.REJECTED;
      if (myState == State.PENDING) myOnRejected.add(runnable);
    }
    if (now) runnable.run();
    return this;
  }

  public ActionCallback doWhenProcessed(Runnable runnable) {
    return doWhenDone(runnable).doWhenRejected(runnable);
  }

  /** Makes the other callback end as this one does. */
  public ActionCallback notify(ActionCallback child) {
    return doWhenDone(child::setDone).doWhenRejected(child::setRejected);
  }

  /** Ends this callback as the given one ends. */
  public ActionCallback track(ActionCallback other) {
    other.notify(this);
    return this;
  }
}
