/*
 * Read-only text option with the fixed name "_COMMENT". Value changes and refreshes are ignored.
 */
package app.table.editor;

public class SpanningOption extends StringBasedOptionItem {
  public static final String FONT_SIZE_KEY =
      "CommentOptionItem.fontSize";

  int fontSize;

  public SpanningOption(String str, int fontSize) {
    super("_COMMENT", str);
    this.fontSize = fontSize;
    // The font-size attribute is set only for sizes above 0, so 0 or a negative size leaves the
    // default.
    if (fontSize > 0) {
      setAttribute(FONT_SIZE_KEY, new Integer(fontSize));
    }
  }

  public String getTitle() {
    return "Comment";
  }

  public void refresh() {
  }

  public void setValue(Object obj) {
  }

  public boolean isEditable() {
    return false;
  }
}
