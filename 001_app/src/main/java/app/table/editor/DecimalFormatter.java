/*
 * Formats a setting's value as text through a DecimalConverter whose locale and bounds come from
 * the item's settings; setItem creates that converter, so it has to run before format, and format
 * turns a null result into an empty string.
 */
package app.table.editor;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * A formatter for {@link Double} objects.
 * 
 */
final class DecimalFormatter extends ListNode {
    private DecimalConverter formatter;

    private DecimalFormatter() {
        super(null);
    }

    public void setItem(SettingEditor item) {
        int flag = Flags.mode;
        super.setItem(item);
        Flags props = item.getSettings();
        Object minValue = props.get(DoubleItem.MINIMUM);
        Object maxValue = props.get(DoubleItem.MAXIMUM);
        // Only Double bounds are taken, and going through toString keeps a bound like 0.1 as
        // BigDecimal 0.1 rather than its binary expansion; any other type, or a nonzero
        // Flags.mode, falls back to the converter's defaults.
        BigDecimal min = (minValue instanceof Double) ? new BigDecimal(minValue
                .toString())
                : DecimalConverter.DEFAULT_MINIMUM;
        if (flag != 0) {
            min = DecimalConverter.DEFAULT_MINIMUM;
        }
        BigDecimal max = (maxValue instanceof Double) ? new BigDecimal(maxValue
                .toString())
                : DecimalConverter.DEFAULT_MAXIMUM;
        if (flag != 0) {
            max = DecimalConverter.DEFAULT_MAXIMUM;
        }
        Locale locale = (Locale) props.get(DoubleItem.LOCALE);
        this.formatter = new DecimalConverter(locale, min, max);
    }

    String format(Object value) {
        String retValue = this.formatter.format(value, Double.class);
        return retValue != null ? retValue : "";
    }
}
