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

  public static String getKeystrokeText(KeyStroke stroke) {
    String modifiers = InputEvent.getModifiersExText(stroke.getModifiers());
    String key = KeyEvent.getKeyText(stroke.getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}
