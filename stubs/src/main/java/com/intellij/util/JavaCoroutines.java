// Stand-in for the host platform: suspending functions written in Java.
package com.intellij.util;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.function.Consumer;

public final class JavaCoroutines {
  private JavaCoroutines() {}

  /** The continuation a Java block resumes with its result or error. */
  public static final class JavaContinuation<T> {
    private final Continuation<? super T> myCompletion;
    private final Object myLock = new Object();
    private boolean mySuspended;
    private boolean myDone;
    private Object myResult;

    JavaContinuation(Continuation<? super T> completion) {
      myCompletion = completion;
    }

    public void resume(T value) {
      complete(value);
    }

    public void resumeWithException(Throwable error) {
      complete(kotlin.ResultKt.createFailure(error));
    }

    private void complete(Object result) {
      synchronized (myLock) {
        if (myDone) return;
        myDone = true;
        if (!mySuspended) {
          myResult = result;
          return;
        }
      }
      myCompletion.resumeWith(result);
    }

    Object suspendOrResult() {
      synchronized (myLock) {
        if (!myDone) {
          mySuspended = true;
          return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
      }
      if (myResult instanceof kotlin.Result.Failure failure) throw sneaky(failure.exception);
      return myResult;
    }
  }

  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneaky(Throwable e) throws E {
    throw (E)e;
  }

  /** Runs the block; the suspending caller gets what it resumes the continuation with (now or later). */
  public static <T> Object suspendJava(Consumer<? super JavaContinuation<T>> block, Continuation<? super T> completion) {
    JavaContinuation<T> continuation = new JavaContinuation<>(completion);
    block.accept(continuation);
    return continuation.suspendOrResult();
  }
}
