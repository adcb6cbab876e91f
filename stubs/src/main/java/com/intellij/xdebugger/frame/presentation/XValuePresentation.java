// Stand-in for the host platform: the debugger UI's presentation of a value.
package com.intellij.xdebugger.frame.presentation;

/** How a value is shown after its name: a separator, an optional type and the value rendered in parts. */
public abstract class XValuePresentation {
  /** The text between the name and the value. */
  public String getSeparator() {
    return " = ";
  }

  public String getType() {
    return null;
  }

  public abstract void renderValue(XValueTextRenderer renderer);

  /** A component of its own that shows the value in a hint (a table); null: the rendered text is shown. */
  public javax.swing.JComponent presentationComponent(com.intellij.openapi.editor.Editor editor) {
    return null;
  }

  /** Receives the parts of a value's text. */
  public interface XValueTextRenderer {
    void renderValue(String value);

    /** A string value, shown in quotes. */
    void renderStringValue(String value);

    void renderError(String error);

    /** A comment after the value. */
    default void renderComment(String comment) {
      renderValue(" " + comment);
    }
  }

  /** The value's text as the renderer parts give it: strings quoted, errors as they are. */
  public String renderToText() {
    StringBuilder text = new StringBuilder();
    renderValue(new XValueTextRenderer() {
      @Override
      public void renderValue(String value) {
        text.append(value);
      }

      @Override
      public void renderStringValue(String value) {
        text.append('"').append(value).append('"');
      }

      @Override
      public void renderError(String error) {
        text.append(error);
      }
    });
    return text.toString();
  }
}
