// Stand-in for the host platform: finds the item under the mouse whose renderer is cut off by its bounds (the item the host
// expands in a hint); the update runs on an alarm after each move.
package com.intellij.ui;

import com.intellij.util.Alarm;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Set;

public abstract class AbstractExpandableItemsHandler<KeyType, ComponentType extends JComponent> implements ExpandableItemsHandler<KeyType> {
  protected final ComponentType myComponent;
  private final Alarm myUpdateAlarm = new Alarm();
  private volatile boolean myEnabled = true;
  private volatile Set<KeyType> myExpandedItems = Set.of();

  protected AbstractExpandableItemsHandler(ComponentType component) {
    myComponent = component;
    MouseAdapter listener = new MouseAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        update(e.getPoint());
      }

      @Override
      public void mouseExited(MouseEvent e) {
        update(null);
      }
    };
    component.addMouseMotionListener(listener);
    component.addMouseListener(listener);
  }

  private void update(Point point) {
    myUpdateAlarm.cancelAllRequests();
    myUpdateAlarm.addRequest(() -> {
      KeyType key = point == null || !myEnabled ? null : getCellKeyForPoint(point);
      Component renderer = key == null ? null : getRendererComponent(key);
      boolean clipped = renderer != null && renderer.getPreferredSize().width > getCellBounds(key).width;
      myExpandedItems = clipped ? Set.of(key) : Set.of();
    }, 0);
  }

  /** The item at the point of the component, or null. */
  protected abstract KeyType getCellKeyForPoint(Point point);

  /** The item's renderer, prepared for it. */
  protected abstract Component getRendererComponent(KeyType key);

  /** The item's bounds in the component. */
  protected abstract Rectangle getCellBounds(KeyType key);

  public Alarm getUpdateAlarm() {
    return myUpdateAlarm;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
    if (!enabled) myExpandedItems = Set.of();
  }

  /** The items the mouse is on whose renderer is cut off. */
  public Collection<KeyType> getExpandedItems() {
    return myExpandedItems;
  }
}
