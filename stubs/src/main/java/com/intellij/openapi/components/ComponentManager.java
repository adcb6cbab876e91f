// Stand-in for the host platform.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends Disposable, com.intellij.openapi.util.UserDataHolder {
  <T> T getService(Class<T> serviceClass);

  /** The service if it was created already (implementations that keep services say so; this one makes it). */
  default <T> T getServiceIfCreated(Class<T> serviceClass) {
    return getService(serviceClass);
  }

  MessageBus getMessageBus();

  boolean isDisposed();

  /** A condition that holds once this is disposed (for expiring posted tasks). */
  default com.intellij.openapi.util.Condition<?> getDisposed() {
    return ignored -> isDisposed();
  }
}
