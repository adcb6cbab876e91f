// Stand-in for the host platform: a model that says which invoker (thread) its nodes are computed on.
package com.intellij.util.concurrency;

public interface InvokerSupplier {
  Invoker getInvoker();
}
