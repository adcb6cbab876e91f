/*
 * Pairs a JSlider with a text field to edit a number within a minimum–maximum range, either as an
 * integer or as a double with a fixed number of decimal places. The slider holds integer
 * positions: value times scale minus minimum times scale, where scale is 10 to the power of the
 * decimal places, so the slider runs from 0 to span. applyTextValue parses the text back onto the
 * slider, and getValue calls it first. Typed values outside the range either widen the range, when
 * allowed, or are replaced by the slider's value. nullValue marks an undefined value shown as
 * empty text.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

class SliderTextPanel extends JPanel {

    JSlider slider;
    JTextField textField;
    double minimum;
    double maximum;
    /**
     * configureRange always resets this to 0, so the subtraction in toValue has no effect and
     * position 0 maps to minimum.
     */
    double sliderOrigin; // <=0
    /**
     * Width of the range in slider units, (maximum - minimum) * scale; it is also the slider's
     * maximum.
     */
    double span;
    /**
     * 10 to the power of the decimal places; 1 for the integer constructors.
     */
    double scale;
    /**
     * When set, a typed value beyond that end stretches the range to include it instead of being
     * rejected.
     */
    boolean allowAboveMax,  allowBelowMin;
    boolean integerMode;
    boolean paintLabels = true;
    boolean nullValue;

    public SliderTextPanel(int minVal, int maxVal, int initialVal) {
        super();
        // Zero decimal places keeps scale at 1, so a slider position equals value minus minimum.
        initialize(minVal, maxVal, initialVal, 0, true);// initialize slider model
    }

    public SliderTextPanel(int minVal, int maxVal, int initialVal, int sliderWidth, int textWidth) {
        super();
        initialize(minVal, maxVal, initialVal, 0, true);// initialize slider model

        slider.setPreferredSize(new Dimension(sliderWidth, slider.getPreferredSize().height));
        textField.setPreferredSize(new Dimension(textWidth, textField.getPreferredSize().height));
    }

    public SliderTextPanel(double minVal, double maxVal, double initialVal, int decimalPlaces) {
        super();
        initialize(minVal, maxVal, initialVal, decimalPlaces, false);
    }

    public SliderTextPanel(double minVal, double maxVal, double initialVal, int sliderWidth, int textWidth) {
        // Two decimal places by default, giving scale 100.
        this(minVal, maxVal, initialVal, sliderWidth, textWidth, 2);
    }

    public SliderTextPanel(double minVal, double maxVal, double initialVal, int sliderWidth, int textWidth, int decimalPlaces) {
        super();
        initialize(minVal, maxVal, initialVal, decimalPlaces, false);
        slider.setPreferredSize(new Dimension(sliderWidth, slider.getPreferredSize().height));
        textField.setPreferredSize(new Dimension(textWidth, textField.getPreferredSize().height));
    }

    public void setAllowBelowMin(boolean yn) {
        allowBelowMin = yn;
    }

    public void setAllowAboveMax(boolean yn) {
        allowAboveMax = yn;
    }

    public void setPaintLabels(boolean boo) {
        paintLabels = boo;
        // Rebuilds the range around the current value so the label setting is applied to the
        // slider.
        configureRange(minimum, maximum, toValue(slider.getValue()));
    }

    /**
     * Brings the slider in synch with the text field value, then returns
     * the slider value as a double.
     */
    public double getValue() {
        // Text that was typed but not yet applied is committed here, which can widen the range or
        // reset the text as a side effect.
        applyTextValue();
        return toValue(slider.getValue());
    }

    /** Returns the integer value of the slider.  If this component was constructed supporting
     * doubles, this value will be cast to an integer.  Use with caution.
     */
    public int getIntValue() {
        // The cast truncates toward zero, so 2.75 becomes 2.
        return (int) getValue();
    }

    public Object getNumberValue() {
        return integerMode ? (Object) new Integer(getIntValue()) : (Object) new Double(getValue());
    }

    public void setValue(double value) {
        // The range is kept, and JSlider's model clamps an out-of-range position; for example,
        // with minimum 0, maximum 10 and scale 1, setValue(15) leaves the slider at 10.
        configureRange(minimum, maximum, value);
    }

    public void setValue(int value) {
        setValue((double) value);
    }

    public JTextField getTextField() {
        return textField;
    }

    public JSlider getSlider() {
        return slider;
    }

    private void initialize(double minVal, double maxVal, double initialVal, int decimalPlaces, boolean integer) {
        boolean debug = Flags.debugLevel != 0;
        integerMode = integer;
        scale = 1;
        // Example: 2 decimal places gives scale 100.
        for (int c = 0; c < decimalPlaces; c++) {
            scale *= 10;
            if (debug) {
                break;
            }
        }

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // The slider must exist before configureRange, which configures it; the text field is
        // created only later.
        slider = new JSlider();

        configureRange(minVal, maxVal, initialVal);

        // The change handler is added after the first configureRange, so the initial setValue,
        // made while textField is still null, reaches no handler.
        slider.addChangeListener(new SliderChangeHandler(this));

        textField = new JTextField(4);
        // The 28-pixel maximum height keeps BoxLayout from stretching the field vertically.
        Dimension max = new Dimension(500, 28);
        textField.setMaximumSize(max);
        Dimension slidDim = slider.getPreferredSize();
        // A 100-pixel default width; the constructors that take widths override it afterwards.
        slidDim.width = 100;
        slider.setPreferredSize(slidDim);

        // Fills the field from the slider position; this also leaves null mode, through
        // setNullValue(false).
        refreshText();
        textField.setEditable(true);
        textField.addActionListener(new ActionDelegate(this));

        // Glue above and below centers the field vertically next to the slider.
        Box textBox = new Box(BoxLayout.Y_AXIS);
        textBox.add(Box.createGlue());
        textBox.add(textField);
        textBox.add(Box.createGlue());

        add(slider);
        add(Box.createHorizontalStrut(10));
        add(textBox);
    }

    /**
     * Example: minimum 1.5, scale 100, value 2.25 gives 225 - 150 = 75. The result is rounded to
     * the nearest integer.
     */
    int toSliderPosition(double val) {
        return (int) Math.round(val * scale - scale * minimum);
    }

    double toValue(int pos) {
        // Inverse of toSliderPosition: with position 75, scale 100 and minimum 1.5, the result is
        // 0.75 + 1.5 = 2.25.
        return pos / scale + minimum - sliderOrigin / scale;
    }

    void configureRange(double minVal, double maxVal, double initialVal) {
        maximum = maxVal;
        minimum = minVal;
        // Example: minimum 0, maximum 10 and scale 100 give a span of 1000 slider units.
        span = (maxVal - minVal) * scale;
        sliderOrigin = 0;

        slider.setPaintLabels(paintLabels);

        Hashtable labels = new Hashtable(5);
        if (integerMode) {
            // Labels sit only at the two ends: position 0 shows the minimum and position span
            // shows the maximum; integer mode prints them without decimals.
            labels.put(new java.lang.Integer((int) sliderOrigin), new JLabel("" + (int) minVal, JLabel.RIGHT));
            labels.put(new java.lang.Integer((int) span), new JLabel("" + (int) maxVal, JLabel.LEFT));
            if (Flags.debugLevel != 0) {
                labels.put(new java.lang.Integer((int) sliderOrigin), new JLabel("" + minVal, JLabel.RIGHT));
                labels.put(new java.lang.Integer((int) span), new JLabel("" + maxVal, JLabel.LEFT));
            }
        } else {
            labels.put(new java.lang.Integer((int) sliderOrigin), new JLabel("" + minVal, JLabel.RIGHT));
            labels.put(new java.lang.Integer((int) span), new JLabel("" + maxVal, JLabel.LEFT));
        }
        // The maximum is set before the value because JSlider clamps the value to its current
        // bounds, whose default maximum is 100.
        slider.setMaximum((int) span);
        slider.setValue(toSliderPosition(initialVal));

        slider.setLabelTable(labels);
    }

    void applyTextValue() {
        boolean debug = Flags.debugLevel != 0;
        String textvalue = textField.getText();
        double val = toValue(slider.getValue());
        try {
            if (integerMode) {
                // In integer mode, text such as "2.5" throws NumberFormatException, and the catch
                // block restores the slider's value as text.
                val = Integer.parseInt(textvalue);
                if (debug) {
                    val = java.lang.Double.parseDouble(textvalue);
                }
            } else {
                val = java.lang.Double.parseDouble(textvalue);
            }
            if (val < minimum) {
                // Example: minimum 0 and typed -5 make the range -5 to maximum, with the slider at
                // position 0.
                if (allowBelowMin) {
                    configureRange(val, maximum, val);
                    if (!debug) {
                        return;
                    }
                }
                // text field value is illegal
                refreshText();
                if (!debug) {
                    return;
                }
            } else if (val > maximum) {
                if (allowAboveMax) {
                    configureRange(minimum, val, val);
                    if (!debug) {
                        return;
                    }
                }
                // text field value is illegal
                refreshText();
                if (!debug) {
                    return;
                }
            }
            // In-range values are rounded to a slider position; with scale 100, typed 2.257 lands
            // on 2.26.
            slider.setValue(toSliderPosition(val));
        } catch (Exception e) {
            refreshText();
        }
    }

    void refreshText() {
        // Rounds to the decimal places so floating-point noise from toValue does not show; for
        // example, 2.2500001 at scale 100 becomes 225 / 100 = 2.25.
        double roundish = java.lang.Math.round(toValue(slider.getValue()) * scale) / scale;
        if (integerMode) {
            textField.setText("" + (int) roundish);
            if (Flags.debugLevel != 0) {
                textField.setText("" + roundish);
            }
        } else {
            textField.setText("" + roundish);
        }
        // Writing a real value always leaves null mode.
        setNullValue(false);
    }

    public boolean isNullValue() {
        return nullValue;
    }

    public void setNullValue(boolean bl) {
        nullValue = bl;
        if (nullValue) {
            // Null mode shows empty text on the default background instead of white.
            textField.setText("");
            textField.setBackground(Flags.DEFAULT_BACKGROUND);
            if (Flags.debugLevel != 0) {
                textField.setBackground(Color.white);
            }
        } else {
            textField.setBackground(Color.white);
        }
    }

    public void setEnabled(boolean isEnabled) {
        boolean debug = Flags.debugLevel != 0;
        super.setEnabled(isEnabled);
        // Guards calls made before initialize has created the parts, such as those from the JPanel
        // superclass constructor.
        if (slider != null) {
            slider.setEnabled(isEnabled);
            Color foregroundColor = ColorDefaults.getStyleColor(isEnabled ? "Label.foreground" : "Label.disabledForeground");
            // The label colors are switched between the enabled and disabled label colors of the
            // look and feel.
            Dictionary labels = slider.getLabelTable();// recolor the labels for the new enabled state
            if (labels != null) {
                for (Enumeration keys = labels.keys(); keys.hasMoreElements();) {
                    Object label = labels.get(keys.nextElement());
                    if (debug) {
                        return;
                    }
                    if (label instanceof JComponent) {
                        ((JComponent) label).setForeground(foregroundColor);
                        if (debug) {
                            break;
                        }
                    }
                }
            }
        }
        if (textField != null) {
            textField.setEnabled(isEnabled);
        }
    }

    public void setBackground(Color color) {
        super.setBackground(color);
        if (slider != null) {
            // Only the slider follows the panel background; the text field keeps the white or
            // default background set by setNullValue.
            slider.setBackground(color);
        }
    }
}
