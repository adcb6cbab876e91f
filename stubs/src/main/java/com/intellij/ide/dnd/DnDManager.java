// Stand-in for the host platform: drag and drop between components through Swing's transfer handlers.
package com.intellij.ide.dnd;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public abstract class DnDManager {
  public static DnDManager getInstance() {
    return DnDManagerImpl.INSTANCE;
  }

  public abstract void registerSource(DnDSource source, JComponent component);

  public abstract void registerSource(DnDSource source, JComponent component, Disposable parentDisposable);

  public abstract void registerTarget(DnDTarget target, JComponent component);

  public abstract void registerTarget(DnDTarget target, JComponent component, Disposable parentDisposable);

  public abstract void unregisterSource(DnDSource source, JComponent component);

  public abstract void unregisterTarget(DnDTarget target, JComponent component);
}
