/*
 * Edits a decimal value with an integer JSlider and a text field by scaling each value by a fixed
 * factor, so a double range maps onto slider positions. After construction, initialize installs
 * the input document, sets the slider range and end labels, and shows the starting value.
 * setModelValue and refreshText push a value outward while the slider and text guards are switched
 * off. getNumber and readTextValue read it back from the slider or the text, clamping to the range
 * or falling back to the slider's value.
 */
package app.table.editor;

import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import app.config.ValueConverter;

/**
 * A binding that manages atomic, numeric properties by a JSlider and an
 * associated text field.
 * 
 */
final class SliderItem extends NumberBinding {

    /**
     * Lower bound in value units; the slider's own minimum is this times scale, rounded.
     */
    final double minimum;

    /**
     * Factor between a value and a slider position: decimals 2 gives 100, so 3.14 sits at position
     * 314.
     */
    long scale;

    final int decimals;

    final double maximum;

    /**
     * Parses and formats the text field with the same locale and bounds as the slider.
     */
    ValueConverter converter;

    private final IntSpinnerEditor outer;

    /**
     * Constructs a {@link SliderItem}.
     * 
     * @param properties
     *            the setting's properties
     */
    public SliderItem(final IntSpinnerEditor outer, DoubleItem properties) {
        super(outer);
        this.outer = outer;
        long result;
        // MINIMUM, MAXIMUM and DECIMALS must be present as Numbers, since each is unboxed without
        // a null check.
        Number min = (Number) properties.get(DoubleItem.MINIMUM);
        Number max = (Number) properties.get(DoubleItem.MAXIMUM);
        Number decimals = (Number) properties.get(DoubleItem.DECIMALS);

        this.minimum = min.doubleValue();
        this.maximum = max.doubleValue();
        this.decimals = decimals.intValue();
        // Builds 10 to the power of decimals by repeated multiplication: decimals 3 gives 1000,
        // while 0 or a negative count leaves 1.
        result = 1;
        for (int i = 0, cap = this.decimals; i < cap;) {
            try {
                result *= 10;
                i++;
                if (Flags.mode != 0)
                    return;
            } catch (IllegalArgumentException e) {
                throw e;
            }
        }
        this.scale = result;
        this.converter = new DecimalConverter(IntSpinnerEditor.getLocale(properties),
                this.minimum, this.maximum);
    }

    /**
     * Takes the scale as given, so decimals is set to 1 regardless of it; the locale comes from
     * the outer editor's settings.
     */
    public SliderItem(final IntSpinnerEditor outer, double minimum, double maximum,
            long scale) {
        super(outer);
        this.outer = outer;
        this.minimum = minimum;
        this.maximum = maximum;
        this.scale = scale;
        this.decimals = 1;
        this.converter = new DecimalConverter(IntSpinnerEditor.getLocale(outer.settings),
                this.minimum, this.maximum);
    }

    ValueConverter getConverter() {
        return this.converter;
    }

    void setModelValue(Number value) {
        try {
            if (value == null) {
                throw new IllegalArgumentException(
                        "Item value may not be null.");
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }
        // The guard is off while the slider moves so its listener does not feed the value back;
        // rint rounds half to even, so 0.125 at scale 100 gives 12.5 and then position 12.
        IntSpinnerEditor.getSliderGuard(this.outer)
                .setActive(false);
        IntSpinnerEditor.getSlider(this.outer).setValue(
                (int) Math.rint(value.doubleValue() * this.scale));
        IntSpinnerEditor.getSliderGuard(this.outer)
                .setActive(true);
    }

    Number getNumber() {
        return new Double(getSliderValue());
    }

    /**
     * A null parse result or unparsable text falls back to the slider's current value, and on
     * either path the field is rewritten in the converter's format.
     */
    Number readTextValue() {
        Number retValue;
        double oldValue = getSliderValue();
        try {
            retValue = (Double) this.converter.parse(
                    IntSpinnerEditor.getTextField(
                            this.outer).getText(),
                    Double.class);
            if (retValue == null)
                retValue = new Double(oldValue);
            IntSpinnerEditor.getTextField(this.outer).setText(
                    this.converter.format(retValue, Double.class));
        } catch (NumberFormatException e) {
            retValue = new Double(oldValue);
            IntSpinnerEditor.getTextField(this.outer).setText(
                    this.converter.format(retValue, Double.class));
        }
        return retValue;
    }

    /**
     * Restricted input is enabled only when RESTRICTED_INPUT is exactly Boolean.TRUE.
     */
    void initialize(Number value) {
        NumberDocument document = new NumberDocument(IntSpinnerEditor.getLocale(this.outer.settings));
        try {
            if (Boolean.TRUE.equals(this.outer.settings
                    .get(DoubleItem.RESTRICTED_INPUT))) {
                document.setRestricted(true);
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }
        IntSpinnerEditor.getTextField(this.outer).setDocument(document);
        JLabel zero = new JLabel(getMinimumLabel(), SwingConstants.RIGHT);
        zero.setFont(zero.getFont().deriveFont(IntSpinnerEditor.getLabelFontSize()));
        zero.setAlignmentX(1.0f);
        JLabel max = new JLabel(getMaximumLabel(), SwingConstants.LEFT);
        max.setHorizontalAlignment(SwingConstants.LEFT);
        max.setAlignmentX(1.0f);
        max.setFont(zero.getFont());

        // The slider range is the value range in scaled integers, so 0 to 1 at scale 100 gives 0
        // to 100, and the label table keys the two end labels by those positions.
        final int minimum = (int) Math.rint(this.minimum * this.scale);
        final int maximum = (int) Math.rint(this.maximum * this.scale);
        Hashtable t = new Hashtable(5);
        t.put(new Integer(minimum), zero);
        t.put(new Integer(maximum), max);
        IntSpinnerEditor.getSlider(this.outer).setMinimum(minimum);
        IntSpinnerEditor.getSlider(this.outer).setMaximum(maximum);
        IntSpinnerEditor.getSlider(this.outer).setLabelTable(t);
        setModelValue(value);
        refreshText(value);
    }

    /**
     * Divides the position by scale and clamps the result into the value range, so position 150 at
     * scale 100 with maximum 1.0 yields 1.0.
     */
    private double getSliderValue() {
        double retValue = IntSpinnerEditor.getSlider(this.outer).getValue()
                / (double) this.scale;
        if (retValue < this.minimum) {
            retValue = this.minimum;
            try {
                if (Flags.mode == 0)
                    return retValue;
            } catch (IllegalArgumentException e) {
                throw e;
            }
        }
        return retValue > this.maximum ? this.maximum : retValue;
    }

    /**
     * The editor's label map is checked first and then the settings, each localized; failing both,
     * the minimum is formatted by the converter.
     */
    private String getMinimumLabel() {
        if (IntSpinnerEditor.getLabels(this.outer) != null) {
            if (IntSpinnerEditor.getLabels(
                    this.outer).containsKey(PropertyKeys.MIN_VALUE_LABEL_TEXT_KEY)) {
                String name = (String) IntSpinnerEditor.getLabels(
                        this.outer).get(PropertyKeys.MIN_VALUE_LABEL_TEXT_KEY);
                return IntSpinnerEditor.localize(this.outer, name);
            }
        }
        if (this.outer.settings
                .get(PropertyKeys.MIN_VALUE_LABEL_TEXT_KEY) instanceof String) {
            String name = (String) this.outer.settings
                    .get(PropertyKeys.MIN_VALUE_LABEL_TEXT_KEY);
            return IntSpinnerEditor.localize(this.outer, name);
        }
        return this.converter.format(new Double(this.minimum), Double.class);
    }

    /**
     * Same lookup order as getMinimumLabel, applied to the maximum end.
     */
    private String getMaximumLabel() {
        if (IntSpinnerEditor.getLabels(this.outer) != null) {
            if (IntSpinnerEditor.getLabels(
                    this.outer).containsKey(PropertyKeys.MAX_VALUE_LABEL_TEXT_KEY)) {
                String name = (String) IntSpinnerEditor.getLabels(
                        this.outer).get(PropertyKeys.MAX_VALUE_LABEL_TEXT_KEY);
                return IntSpinnerEditor.localize(this.outer, name);
            }
        }
        if (this.outer.settings
                .get(PropertyKeys.MAX_VALUE_LABEL_TEXT_KEY) instanceof String) {
            String name = (String) this.outer.settings
                    .get(PropertyKeys.MAX_VALUE_LABEL_TEXT_KEY);
            return IntSpinnerEditor.localize(this.outer, name);
        }
        return this.converter.format(new Double(this.maximum), Double.class);
    }
}
