// Stand-in for the host platform: a text component with extensions (icons with actions) at its ends.
package com.intellij.ui.components.fields;

import javax.swing.Icon;

public interface ExtendableTextComponent {
  void addExtension(Extension extension);

  void removeExtension(Extension extension);

  /** An icon at the end of a field; clicking it runs the action. */
  interface Extension {
    Icon getIcon(boolean hovered);

    default String getTooltip() {
      return null;
    }

    default Runnable getActionOnClick() {
      return null;
    }

    default boolean isIconBeforeText() {
      return false;
    }

    /** The space between the icon and the text. */
    default int getIconGap() {
      return 2;
    }

    static Extension create(Icon icon, String tooltip, Runnable action) {
      return create(icon, icon, tooltip, action);
    }

    /** As below; whether the extension takes the focus does not matter here. */
    static Extension create(Icon defaultIcon, Icon hoveredIcon, String tooltip, boolean focusable, Runnable action) {
      return create(defaultIcon, hoveredIcon, tooltip, action);
    }

    static Extension create(Icon defaultIcon, Icon hoveredIcon, String tooltip, Runnable action) {
      return new Extension() {
        @Override
        public Icon getIcon(boolean hovered) {
          return hovered ? hoveredIcon : defaultIcon;
        }

        @Override
        public String getTooltip() {
          return tooltip;
        }

        @Override
        public Runnable getActionOnClick() {
          return action;
        }
      };
    }
  }
}
