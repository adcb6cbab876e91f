// Stand-in for the host platform: lets a one-line editor field be expanded into a multi-line editor (a dialog).
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.ui.Messages;

import java.awt.Color;
import java.util.function.Function;

public class ExpandableEditorSupport {
  private final EditorTextField myField;
  private final Function<? super String, ? extends java.util.List<String>> myParser;
  private final Function<? super java.util.List<String>, String> myJoiner;

  public ExpandableEditorSupport(EditorTextField field) {
    this(field, s -> java.util.List.of(s.split("\n", -1)), list -> String.join("\n", list));
  }

  public ExpandableEditorSupport(EditorTextField field, Function<? super String, ? extends java.util.List<String>> parser,
                                 Function<? super java.util.List<String>, String> joiner) {
    myField = field;
    myParser = parser;
    myJoiner = joiner;
  }

  /** The editor the expanded text is edited in (a copy of the field by default). */
  protected EditorTextField createPopupEditor(EditorTextField field, String text) {
    return new EditorTextField(text);
  }

  /** Sets up the editor of the expanded text. */
  protected void initPopupEditor(EditorEx editor, Color background) {}

  /** Shows the field's text as lines to edit; the edit goes back joined. */
  public void expand() {
    String text = Messages.showMultilineInputDialog(null, "", "Edit", String.join("\n", myParser.apply(myField.getText())), null, null);
    if (text != null) myField.setText(myJoiner.apply(java.util.List.of(text.split("\n", -1))));
  }
}
