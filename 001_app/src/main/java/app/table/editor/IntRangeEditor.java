/*
 * Binds an IntOptionItem to the spinner and text field of an IntSpinnerEditor within a fixed
 * min–max range. The range comes either from the item's min and max attributes or from explicit
 * arguments, and the IntRangeModel built from it converts between numbers and text. initialize
 * sets up the text field's document, the two end labels and the spinner limits, then pushes the
 * starting value. setModelValue and readTextValue then move values between the spinner and the
 * text, and spinner writes are bracketed by setUpdating(false) and setUpdating(true) on the
 * owner's guard.
 */
package app.table.editor;

import java.util.Hashtable;

import javax.swing.JLabel;

import app.config.ValueConverter;

final class IntRangeEditor extends NumberBinding {
  final int minValue;
  final int maxValue;
  final ValueConverter rangeModel;
  private final IntSpinnerEditor owner;

  public IntRangeEditor(IntSpinnerEditor owner, IntOptionItem item) {
    super(owner);
    this.owner = owner;
    // Both attributes must be present Numbers; a missing one throws NullPointerException at
    // intValue, so the item needs the bounded constructor or both attributes set.
    Number min = (Number) item.getAttribute(IntOptionItem.MIN_VALUE_KEY);
    Number max = (Number) item.getAttribute(IntOptionItem.MAX_VALUE_KEY);
    this.minValue = min.intValue();
    this.maxValue = max.intValue();
    // One converter serves the field text, the parsing and the end labels.
    this.rangeModel = new IntRangeModel(this.minValue, this.maxValue);
  }

  public IntRangeEditor(IntSpinnerEditor owner, int min, int max) {
    super(owner);
    this.owner = owner;
    this.minValue = min;
    this.maxValue = max;
    this.rangeModel = new IntRangeModel(this.minValue, this.maxValue);
  }

  ValueConverter getConverter() {
    return this.rangeModel;
  }

  void setModelValue(Number value) {
    // null is rejected before the guard is touched, so it does not change the guard's state.
    if (value == null) {
      throw new IllegalArgumentException("Item value may not be null.");
    }
    IntSpinnerEditor.guardOf(this.owner).setUpdating(false);
    IntSpinnerEditor.spinnerOf(this.owner).setValue(value.intValue());
    IntSpinnerEditor.guardOf(this.owner).setUpdating(true);
  }

  Number getNumber() {
    // Reads the spinner, not the text field, so text that has not yet gone through readTextValue
    // is not reflected.
    return new Integer(IntSpinnerEditor.spinnerOf(this.owner).getValue());
  }

  Number readTextValue() {
    // min holds the spinner's current value, not the range minimum; it is the fallback for empty
    // or unparseable text.
    int min = IntSpinnerEditor.spinnerOf(this.owner).getValue();
    try {
      // The Integer class is loaded once and cached in a static field of IntSpinnerEditor.
      Integer result = (Integer) this.rangeModel.parseValue(IntSpinnerEditor.textFieldOf(this.owner).getText(), IntSpinnerEditor.integerClass == null ? (IntSpinnerEditor.integerClass = IntSpinnerEditor.loadClass("java.lang.Integer")) : IntSpinnerEditor.integerClass);
      // A null parse result falls back to the spinner's current value.
      if (result == null) {
        result = new Integer(min);
      }
      // The field is rewritten with the converter's own formatting of the parsed value.
      IntSpinnerEditor.textFieldOf(this.owner).setText(this.rangeModel.convert(result, IntSpinnerEditor.integerClass == null ? (IntSpinnerEditor.integerClass = IntSpinnerEditor.loadClass("java.lang.Integer")) : IntSpinnerEditor.integerClass));
      return result;
    } catch (NumberFormatException e) {
      Integer minObj = new Integer(min);
      IntSpinnerEditor.textFieldOf(this.owner).setText(this.rangeModel.convert(minObj, IntSpinnerEditor.integerClass == null ? (IntSpinnerEditor.integerClass = IntSpinnerEditor.loadClass("java.lang.Integer")) : IntSpinnerEditor.integerClass));
      return minObj;
    }
  }

  void initialize(Number value) {
    NumericDocument doc = new NumericDocument();
    // Only an attribute equal to Boolean.TRUE disables the sign; the string "true" does not.
    if (Boolean.TRUE.equals(this.owner.item.getAttribute(IntOptionItem.UNSIGNED_KEY))) {
      doc.setSignDisabled(true);
    }
    IntSpinnerEditor.textFieldOf(this.owner).setDocument(doc);
    // 4 is SwingConstants.RIGHT and 2 is SwingConstants.LEFT.
    JLabel minLabel = new JLabel(minLabelText(), 4);
    minLabel.setFont(minLabel.getFont().deriveFont(IntSpinnerEditor.fontSize()));
    minLabel.setAlignmentX(1.0f);
    JLabel maxLabel = new JLabel(maxLabelText(), 2);
    maxLabel.setHorizontalAlignment(2);
    maxLabel.setAlignmentX(1.0f);
    // The max label reuses the min label's derived font so that both labels match.
    maxLabel.setFont(minLabel.getFont());
    // Only the two end positions get labels; when min equals max, the second put replaces the min
    // label.
    Hashtable table = new Hashtable(5);
    table.put(new Integer(this.minValue), minLabel);
    table.put(new Integer(this.maxValue), maxLabel);
    // The limits are set before the value so that setModelValue applies it within the new range.
    IntSpinnerEditor.spinnerOf(this.owner).setMinimum(this.minValue);
    IntSpinnerEditor.spinnerOf(this.owner).setMaximum(this.maxValue);
    IntSpinnerEditor.spinnerOf(this.owner).setLabelTable(table);
    setModelValue(value);
    refreshText(value);
  }

  /**
   * Label text is taken from the owner's label table entry if present, else from a String
   * attribute on the item, else from the converter's text for the minimum.
   */
  private String minLabelText() {
    if (IntSpinnerEditor.labelTableOf(this.owner) != null && IntSpinnerEditor.labelTableOf(this.owner).containsKey(PropertyKeys.MIN_VALUE_LABEL_TEXT_KEY)) {
      return IntSpinnerEditor.localize(this.owner, (String) IntSpinnerEditor.labelTableOf(this.owner).get(PropertyKeys.MIN_VALUE_LABEL_TEXT_KEY));
    }
    if (this.owner.item.getAttribute(PropertyKeys.MIN_VALUE_LABEL_TEXT_KEY) instanceof String) {
      return IntSpinnerEditor.localize(this.owner, (String) this.owner.item.getAttribute(PropertyKeys.MIN_VALUE_LABEL_TEXT_KEY));
    }
    return this.rangeModel.convert(new Integer(this.minValue), IntSpinnerEditor.integerClass == null ? (IntSpinnerEditor.integerClass = IntSpinnerEditor.loadClass("java.lang.Integer")) : IntSpinnerEditor.integerClass);
  }

  private String maxLabelText() {
    if (IntSpinnerEditor.labelTableOf(this.owner) != null && IntSpinnerEditor.labelTableOf(this.owner).containsKey(PropertyKeys.MAX_VALUE_LABEL_TEXT_KEY)) {
      return IntSpinnerEditor.localize(this.owner, (String) IntSpinnerEditor.labelTableOf(this.owner).get(PropertyKeys.MAX_VALUE_LABEL_TEXT_KEY));
    }
    if (this.owner.item.getAttribute(PropertyKeys.MAX_VALUE_LABEL_TEXT_KEY) instanceof String) {
      return IntSpinnerEditor.localize(this.owner, (String) this.owner.item.getAttribute(PropertyKeys.MAX_VALUE_LABEL_TEXT_KEY));
    }
    return this.rangeModel.convert(new Integer(this.maxValue), IntSpinnerEditor.integerClass == null ? (IntSpinnerEditor.integerClass = IntSpinnerEditor.loadClass("java.lang.Integer")) : IntSpinnerEditor.integerClass);
  }
}
