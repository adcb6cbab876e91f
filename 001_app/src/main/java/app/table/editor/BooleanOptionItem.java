/*
 * Boolean option whose setters pass input through ColorUtil.toBoolean and whose display text is
 * "true" or "false".
 */
package app.table.editor;

public class BooleanOptionItem extends BaseOption {
  public BooleanOptionItem(String title, Boolean isSelected) {
    super(title, isSelected);
    // The item class is the primitive boolean type, not the Boolean wrapper.
    setItemClass(Boolean.TYPE);
  }

  public BooleanOptionItem(String title, boolean isSelected) {
    this(title, isSelected ? Boolean.TRUE : Boolean.FALSE);
  }

  public String getTitle() {
    return "Bool";
  }

  public void setValue(Object o) {
    super.setValue(ColorUtil.toBoolean(o));
  }

  public String toDisplayString() {
    // The value must be a non-null Boolean here, or the cast and unboxing throw.
    return (Boolean) value ? "true" : "false";
  }

  public void setValueFromString(String s) {
    setValue(ColorUtil.toBoolean(s));
  }
}
