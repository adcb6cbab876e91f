// Stand-in for the host platform: a shortcut that is a mouse click.
package com.intellij.openapi.actionSystem;

import java.util.Objects;

public final class MouseShortcut extends Shortcut {
  private final int myButton;
  private final int myModifiers;
  private final int myClickCount;

  public MouseShortcut(int button, int modifiers, int clickCount) {
    myButton = button;
    myModifiers = modifiers;
    myClickCount = clickCount;
  }

  public int getButton() {
    return myButton;
  }

  public int getModifiers() {
    return myModifiers;
  }

  public int getClickCount() {
    return myClickCount;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MouseShortcut m && m.myButton == myButton && m.myModifiers == myModifiers && m.myClickCount == myClickCount;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myButton, myModifiers, myClickCount);
  }
}
