// Stand-in for the host platform: the quick documentation popup's content, its HTML in an editor pane.
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.editor.colors.ColorKey;
import com.intellij.psi.PsiElement;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import java.awt.Color;

public class DocumentationComponent extends JScrollPane {
  public static final ColorKey COLOR_KEY = ColorKey.createColorKey("DOCUMENTATION_COLOR", new Color(0xF7F7F7));
  private final JEditorPane myPane = new JEditorPane("text/html", "");
  private String myText = "";
  private PsiElement myElement;

  public DocumentationComponent() {
    myPane.setEditable(false);
    setViewportView(myPane);
  }

  /** The documentation's HTML as it was given (the pane keeps its own form of it). */
  public String getText() {
    return myText;
  }

  public void setText(String text, PsiElement element) {
    myText = text;
    myElement = element;
    myPane.setText(text);
    myPane.setCaretPosition(0);
  }

  /** The documentation as it reads (the pane's text, no tags). */
  public String getPlainText() {
    try {
      return myPane.getDocument().getText(0, myPane.getDocument().getLength()).replace('\u00A0', ' ').trim();
    }
    catch (javax.swing.text.BadLocationException e) {
      return "";
    }
  }

  /** Listens to the links of the documentation (followed, hovered). */
  public void addHyperlinkListener(javax.swing.event.HyperlinkListener listener) {
    myPane.addHyperlinkListener(listener);
  }

  public PsiElement getElement() {
    return myElement;
  }
}
