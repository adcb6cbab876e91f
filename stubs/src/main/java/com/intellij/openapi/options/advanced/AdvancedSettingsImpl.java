// Stand-in for the host platform.
package com.intellij.openapi.options.advanced;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

/** The advanced settings' store: a value set until the disposable ends (then the one before it is back). */
public final class AdvancedSettingsImpl extends AdvancedSettings {
  public void setSetting(String id, Object value, Disposable parentDisposable) {
    String old = VALUES.put(id, String.valueOf(value));
    Disposer.register(parentDisposable, () -> {
      if (old == null) VALUES.remove(id);
      else VALUES.put(id, old);
    });
  }
}
