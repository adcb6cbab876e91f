/*
 * Shows a piece of colored text in a fixed-width Swing component and underlines every fragment
 * while the mouse is over it. setText copies the given text into two buffers, a plain one and one
 * whose fragment attributes all gain the underline style. Mouse enter and exit events flip the
 * hovered flag, and renderText redraws the component from the matching buffer. The nested text
 * subclass stores an icon and tooltip so they move along with the text whenever it is appended to
 * a component.
 */
package com.intellij.database.dbimport.editor.editor;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleColoredRenderer;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ListIterator;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HoverColoredRenderer {
  /**
   * Both buffers are SimpleColoredTextEx, so an icon or tooltip set on them while the source text
   * is appended is kept and passed on each time they are rendered.
   */
  private final SimpleColoredText myRegularText = new SimpleColoredTextEx();
  private final SimpleColoredText myHoveredText = new SimpleColoredTextEx();
  private final SimpleColoredComponent myComponent;
  private boolean myHovered = false;

  public HoverColoredRenderer() {
    myComponent = new SimpleColoredRenderer() {
      @Override
      public @NotNull Dimension getPreferredSize() {
        Dimension res = super.getPreferredSize();
        // Width is always 100 scaled pixels whatever the text length; only the height follows the
        // content.
        return new Dimension(JBUI.scale(100), res.height);
      }

      @Override
      public @NotNull Dimension getMinimumSize() {
        // Minimum size equals the preferred size so a layout cannot squeeze the component below
        // the fixed width.
        return getPreferredSize();
      }
    };

    myComponent.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        // The flag is read by renderText to choose the underlined or plain buffer.
        myHovered = true;
        renderText();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        myHovered = false;
        renderText();
      }
    });
  }

  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  public void setText(@NotNull SimpleColoredText text) {
    // Each buffer is cleared first because appendToComponent adds fragments, so old text would
    // otherwise pile up in front of the new text.
    myRegularText.clear();
    text.appendToComponent(myRegularText);

    myHoveredText.clear();
    text.appendToComponent(myHoveredText);
    // Only the hovered copy is underlined; the regular copy keeps the source attributes.
    makeUnderlined(myHoveredText);

    renderText();
  }

  private static void makeUnderlined(SimpleColoredText text) {
    ListIterator<SimpleTextAttributes> it = text.getAttributes().listIterator();
    while (it.hasNext()) {
      // Replaces each fragment's attributes in place through the list iterator, leaving the
      // fragment strings and their order untouched.
      it.set(underlined(it.next()));
    }
  }

  private static @NotNull SimpleTextAttributes underlined(SimpleTextAttributes attrs) {
    // Colors are kept and the underline bit is ORed into the style, so a bold fragment becomes
    // bold plus underlined, and one already underlined stays as it was.
    return new SimpleTextAttributes(attrs.getBgColor(), attrs.getFgColor(), attrs.getWaveColor(),
                                    attrs.getStyle() | SimpleTextAttributes.STYLE_UNDERLINE);
  }

  private void renderText() {
    // The component is cleared before appending, then repainted so the swapped text shows at once.
    myComponent.clear();
    ((myHovered ? myHoveredText : myRegularText)).appendToComponent(myComponent);
    myComponent.repaint();
  }

  static public class SimpleColoredTextEx extends SimpleColoredText {
    private Icon myIcon;
    private @NlsContexts.Tooltip String myTooltip;

    @Override
    public void setIcon(@Nullable Icon icon) {
      myIcon = icon;
    }

    public Icon getIcon() {
      return myIcon;
    }

    @Override
    public void setToolTipText(@Nullable String text) {
      myTooltip = text;
    }

    public @NlsContexts.Tooltip String getTooltip() {
      return myTooltip;
    }

    @Override
    public void appendToComponent(@NotNull ColoredTextContainer component) {
      super.appendToComponent(component);
      // Icon and tooltip are pushed after the fragments and are passed even when null.
      component.setIcon(getIcon());
      component.setToolTipText(getTooltip());
    }
  }
}
