// Stand-in for the host platform.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;

import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  void invokeLater(Runnable runnable);

  /** The host has no modal states of its own: the runnable runs later on the event thread. */
  default void invokeLater(Runnable runnable, ModalityState state) {
    invokeLater(runnable);
  }

  /** Runs the runnable later on the event thread, unless the condition holds by then. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  default void invokeLater(Runnable runnable, com.intellij.openapi.util.Condition<?> expired) {
    invokeLater(() -> {
      if (!((com.intellij.openapi.util.Condition)expired).value(null)) runnable.run();
    });
  }

  default void invokeLater(Runnable runnable, ModalityState state, com.intellij.openapi.util.Condition<?> expired) {
    invokeLater(runnable, expired);
  }

  /** Fails when called on the event thread. */
  default void assertIsNonDispatchThread() {
    if (isDispatchThread()) throw new IllegalStateException("Must not be called on the event dispatch thread");
  }

  void invokeAndWait(Runnable runnable);

  boolean isDispatchThread();

  /** The host takes no read lock of its own: reading the model is allowed on the event thread. */
  default boolean isReadAccessAllowed() {
    return isDispatchThread();
  }

  Future<?> executeOnPooledThread(Runnable runnable);

  void runReadAction(Runnable runnable);

  <T> T runReadAction(Computable<T> computable);

  void runWriteAction(Runnable runnable);

  /** Runs the computation as a write action and gives its result (or its exception). */
  default <T, E extends Throwable> T runWriteAction(com.intellij.openapi.util.ThrowableComputable<T, E> computation) throws E {
    Object[] result = new Object[1];
    Throwable[] failure = new Throwable[1];
    runWriteAction(() -> {
      try {
        result[0] = computation.compute();
      }
      catch (Throwable e) {
        failure[0] = e;
      }
    });
    if (failure[0] instanceof RuntimeException e) throw e;
    if (failure[0] instanceof Error e) throw e;
    if (failure[0] != null) {
      @SuppressWarnings("unchecked") E e = (E)failure[0];
      throw e;
    }
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  /** Whether the running build is an early-access one: the property idea.is.eap. */
  default boolean isEAP() {
    return Boolean.getBoolean("idea.is.eap");
  }

  /** Internal mode: the property idea.is.internal. */
  default boolean isInternal() {
    return Boolean.getBoolean("idea.is.internal");
  }
}
