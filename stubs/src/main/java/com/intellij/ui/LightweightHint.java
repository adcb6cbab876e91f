// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.JComponent;
import java.awt.Dimension;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A hint: a component shown over a window's layered pane; hiding it tells its listeners. */
public class LightweightHint {
  public interface HintListener extends EventListener {
    void hintHidden(EventObject event);
  }

  private final JComponent component;
  private final List<HintListener> listeners = new CopyOnWriteArrayList<>();
  private boolean visible;

  public LightweightHint(JComponent component) {
    this.component = component;
  }

  public JComponent getComponent() {
    return component;
  }

  public Dimension getSize() {
    return component.getPreferredSize();
  }

  public void addHintListener(HintListener listener) {
    listeners.add(listener);
  }

  public boolean isVisible() {
    return visible;
  }

  /** Shows the component in the layered pane at the point. */
  public void show(javax.swing.JLayeredPane pane, java.awt.Point point) {
    component.setSize(component.getPreferredSize());
    component.setLocation(point);
    pane.add(component, javax.swing.JLayeredPane.POPUP_LAYER);
    visible = true;
    pane.repaint();
  }

  public void hide() {
    if (!visible) return;
    visible = false;
    java.awt.Container parent = component.getParent();
    if (parent != null) {
      parent.remove(component);
      parent.repaint();
    }
    for (HintListener l : listeners) l.hintHidden(new EventObject(this));
  }
}
