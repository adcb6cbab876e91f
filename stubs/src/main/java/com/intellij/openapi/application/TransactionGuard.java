// Stand-in for the host platform: runs a task later on the event thread, unless its parent was disposed.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

public abstract class TransactionGuard {
  private static final TransactionGuard INSTANCE = new TransactionGuard() {};

  public static TransactionGuard getInstance() {
    return INSTANCE;
  }

  public static void submitTransaction(Disposable parentDisposable, Runnable transaction) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!Disposer.isDisposed(parentDisposable)) transaction.run();
    });
  }

  public void submitTransactionLater(Disposable parentDisposable, Runnable transaction) {
    submitTransaction(parentDisposable, transaction);
  }
}
