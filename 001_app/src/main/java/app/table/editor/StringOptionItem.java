/*
 * String option item that stores its row count both in a field and as the rows option attribute,
 * with one row by default.
 */
package app.table.editor;

public class StringOptionItem extends StringBasedOptionItem {
  /**
   * Of these keys, only ROWS_KEY is set by this class.
   */
  public static final String ROWS_KEY = "StringOptionItem.rows";
  public static final String COLUMNS_KEY = "StringOptionItem.columns";
  public static final String POP_UP_ROWS_KEY = "StringOptionItem.popUpRows";
  public static final String POP_UP_COLUMNS_KEY = "StringOptionItem.popUpColumns";
  int rows;

  public StringOptionItem(String name, String value, int rows) {
    super(name, value);
    this.rows = rows;
    this.setOption(ROWS_KEY, new Integer(rows));
  }

  public StringOptionItem(String name, String value) {
    this(name, value, 1);
  }

  public int getRows() {
    return this.rows;
  }
}
