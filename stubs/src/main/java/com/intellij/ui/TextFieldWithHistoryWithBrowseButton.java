// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

/** A text field with history and a "..." button that picks a file. */
public class TextFieldWithHistoryWithBrowseButton extends ComponentWithBrowseButton<TextFieldWithHistory> {
  public TextFieldWithHistoryWithBrowseButton() {
    super(new TextFieldWithHistory(), null);
  }

  public String getText() {
    return getChildComponent().getText();
  }

  public void setText(String text) {
    getChildComponent().setText(text);
  }
}
