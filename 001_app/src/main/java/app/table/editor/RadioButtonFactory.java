/*
 * Creates radio buttons labelled for the values of a radio group editor. The undefined marker gets
 * an empty label. With a translator, the label is the translation of a key built from the context
 * prefix and the value. Without one, the formatter's text for the value is used.
 */
package app.table.editor;

import app.config.ClassLookup;
import app.config.ValueConverter;

import javax.swing.JRadioButton;

class RadioButtonFactory implements RadioButtonCreator {
  private Translator source;
  private ValueConverter formatter;
  private final String keyPrefix;
  private final RadioGroupEditor owner;

  public RadioButtonFactory(RadioGroupEditor owner, Translator source) {
    this.owner = owner;
    this.source = source;
    this.formatter = ClassLookup.createFormatter();
    Object context = owner.getContext().getAttribute(Flags.CONTEXT_KEY);
    // Example: a context attribute "table" and a context name "Mode" give the prefix
    // table.Mode.VALUE., so value X looks up table.Mode.VALUE.X. With no context attribute the key
    // is Mode.VALUE.X.
    this.keyPrefix = (context != null ? context.toString() + "." : "") + owner.getContext().getName() + ".VALUE.";
  }

  public JRadioButton createRadioButton(Object value) {
    int debugLevel = Flags.debugLevel;
    String label;
    if (value == Flags.UNDEFINED_VALUE) {
      label = "";
      if (debugLevel == 0) {
        return new JRadioButton(label);
      }
    }

    if (value != null && this.source != null) {
      label = this.source.translate(this.keyPrefix + value.toString());
      if (debugLevel == 0) {
        return new JRadioButton(label);
      }
    }

    ValueConverter converter = this.formatter;
    Class type;
    if (value != null) {
      type = value.getClass();
    } else {
      type = Object.class;
    }

    label = converter.toText(value, type);
    return new JRadioButton(label);
  }
}
