// Stand-in for the host platform.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

public final class KeymapUtil {
  private KeymapUtil() {}

  /** The first keyboard shortcut as text, such as "Ctrl+Alt+Home"; empty when there is none. */
  public static String getPreferredShortcutText(Shortcut[] shortcuts) {
    for (Shortcut s : shortcuts) {
      if (s instanceof KeyboardShortcut k) {
        String text = getKeystrokeText(k.getFirstKeyStroke());
        return k.getSecondKeyStroke() == null ? text : text + ", " + getKeystrokeText(k.getSecondKeyStroke());
      }
    }
    return "";
  }

  /** The action's shortcuts (its first keyboard shortcut, if it has one). */
  public static com.intellij.openapi.actionSystem.ShortcutSet getActiveKeymapShortcuts(String actionId) {
    com.intellij.openapi.actionSystem.KeyboardShortcut s = actionId == null ? null : com.intellij.openapi.actionSystem.ActionManager.getInstance().getKeyboardShortcut(actionId);
    return s == null ? new com.intellij.openapi.actionSystem.CustomShortcutSet() : new com.intellij.openapi.actionSystem.CustomShortcutSet(s);
  }

  public static String getFirstKeyboardShortcutText(String actionId) {
    return getPreferredShortcutText(getActiveKeymapShortcuts(actionId).getShortcuts());
  }

  public static String getFirstKeyboardShortcutText(com.intellij.openapi.actionSystem.ShortcutSet set) {
    return getPreferredShortcutText(set.getShortcuts());
  }

  public static String getFirstKeyboardShortcutText(com.intellij.openapi.actionSystem.AnAction action) {
    String id = com.intellij.openapi.actionSystem.ActionManager.getInstance().getId(action);
    return id == null ? "" : getFirstKeyboardShortcutText(id);
  }

  /** A mouse shortcut as text, such as "Alt+Click" or "Double Click". */
  public static String getMouseShortcutText(com.intellij.openapi.actionSystem.MouseShortcut shortcut) {
    String modifiers = InputEvent.getModifiersExText(shortcut.getModifiers());
    String click = (shortcut.getClickCount() == 2 ? "Double " : "") + (shortcut.getButton() == java.awt.event.MouseEvent.BUTTON1 ? "Click" : "Button" + shortcut.getButton() + " Click");
    return modifiers.isEmpty() ? click : modifiers + "+" + click;
  }

  public static String getKeystrokeText(KeyStroke stroke) {
    String modifiers = InputEvent.getModifiersExText(stroke.getModifiers());
    String key = KeyEvent.getKeyText(stroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}
