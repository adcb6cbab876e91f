/*
 * Edits an integer or double option with a slider and a text field laid out side by side in one
 * GridBag panel. A NumberBinding strategy keeps the number and the widgets in step: IntRangeEditor
 * for integer items and SliderItem for double items. The text and slider handlers report user
 * input through takeInput, while outside callers use setValue; both paths pass through a veto
 * before storing the value, and put the widgets back to the old value when vetoed. The handlers
 * are muted while the widgets are built and unmuted at the end of each constructor. Package-level
 * static accessors give handlers and strategies access to the private widgets, guards and
 * translator.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyVetoException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

class IntSpinnerEditor extends ItemEditor {

    /**
     * Rounded to a whole size: a Label.font size of 12 gives 9.6, which rint makes 10.
     */
    private static final float labelFontSize =
            (float)Math.rint(ColorDefaults.getFontSize("Label.font") * 0.8);

    /**
     * Source tags for strategy.applyValue; this class passes FROM_SLIDER whenever it puts a value
     * back into the widgets.
     */
    private static final byte FROM_MODEL = 0;
    private static final byte FROM_INPUT = 1;
    private static final byte FROM_SLIDER = 2;

	private final NumberBinding strategy;

	private final JPanel panel;

	private final JSlider slider;
	private final JTextField textField;

	private final TextFieldHandler inputListener;

	private final ChangeHandler sliderListener;

	/**
	 * Translator used by localize and buildKey; when it is null, keys are returned untranslated.
	 */
	private final Translator context2;

    /**
     * Option map given to the factory, possibly null; it decides the select-on-focus behaviour and
     * is handed out by labelTableOf and getLabels.
     */
    private final Map options;

    /** The option edited, as the strategies read it. */
    final Flags settings;
    final Flags item;

    static Class integerClass;

    /**
     * True while the value is undefined, shown as an empty text field.
     */
    private boolean selected;

    /**
     * Read and written only through isModified and setModified.
     */
    private boolean modified;

    /**
     * Current number, read from the option in initComponents and then replaced only after a passed
     * veto.
     */
    private Number value;

    static Class numberClass;

    static Class stringClass;

    static Class dateClass;

    public static SettingEditor create( final IntOptionItem option, final Map options, final Translator context) {
    	return new IntSpinnerEditor(option, options, context);
    }

    public static SettingEditor create( final DoubleItem option, final Map options, final Translator context) {
    	return new IntSpinnerEditor(option, options, context);
    }

    /**
     * Both listeners stay muted through initComponents, so the slider and text set-up cannot call
     * back into takeInput while the value and strategy are still being initialised.
     */
    private IntSpinnerEditor( final IntOptionItem option, final Map options, final Translator context) {
        super( option);
        this.settings = option;
        this.item = option;
        this.context2 = context;
    	strategy = new IntRangeEditor( this, option);
        panel = new JPanel(new GridBagLayout());
        textField = new JTextField(4);
        slider = new JSlider();
        this.options = options;
        inputListener = isSelectTextOnFocus()
            ? new SelectAllOnFocusHandler(this)
            : new TextFieldHandler(this, null);
        inputListener.setListening(false);
        sliderListener = new ChangeHandler(this, null);
        sliderListener.setListening(false);
        initComponents();
        inputListener.setListening(true);
        sliderListener.setListening(true);
    }

    private IntSpinnerEditor( final DoubleItem option, final Map options, final Translator context) {
        super( option);
        this.settings = option;
        this.item = option;
        this.context2 = context;
        // Same steps as the integer constructor; only the strategy differs.
        strategy = new SliderItem( this, option);
        panel = new JPanel(new GridBagLayout());
        textField = new JTextField(4);
        slider = new JSlider();
        this.options = options;
        inputListener = isSelectTextOnFocus()
            ? new SelectAllOnFocusHandler(this)
            : new TextFieldHandler(this, null);
        inputListener.setListening(false);
        sliderListener = new ChangeHandler(this, null);
        sliderListener.setListening(false);
        initComponents();
        inputListener.setListening(true);
        sliderListener.setListening(true);
    }

    public Object getValue() {
        return value;
    }

    /**
     * Takes a number typed into the text field or set with the slider as the editor's value.
     * After a veto the widgets show the current value again.
     */
    void takeInput(final Number input) {
        // The widgets already show the input, so only the value, the undefined flag and the events
        // change here; on a veto the strategy rewrites the widgets with the old value.
        final Number current = value;
        if (ColorUtil.differs( current, input)) {
            try {
                fireVetoableChange( VALUE, current, input);
            } catch (PropertyVetoException ex) {
                strategy.applyValue( current, FROM_SLIDER);
                return;
            }
            value = input;
            setSelectedState(false);
            fireValueChanged( current, input);
        }
    }

    /** Whether the value was changed since it was last taken. */
    boolean isModified() {
        return modified;
    }

    void setModified(boolean b) {
        modified = b;
    }

    /**
     * Unlike takeInput, the accepted value is pushed into the widgets before listeners are told; a
     * proposed value that is not a Number fails the cast after the veto has passed.
     */
    public void setValue(final Object proposed) {
        final Number current = value;
        if (ColorUtil.differs( current, proposed)) {
            try {
                fireVetoableChange( VALUE, current, proposed);
            } catch (PropertyVetoException ex) {
                strategy.applyValue( current, FROM_SLIDER);
                return;
            }
            value = (Number)proposed;
            strategy.applyValue( value, FROM_SLIDER);
            fireValueChanged( current, proposed);
        }
    }

    public boolean isEnabled() {
        return panel.isEnabled();
    }

    public void setEnabled(final boolean b) {
        final int debug = Flags.debugLevel;
        final boolean state = isEnabled();
        if (state != b) {
            panel.setEnabled(b);
            slider.setEnabled(b);
            // Slider labels that are components take the enabled or disabled label color, so the
            // label table follows the enabled state.
            Color labelColor = ColorDefaults.getStyleColor(b ? "Label.foreground"
                            : "Label.disabledForeground");
            Dictionary labels = slider.getLabelTable();
            update: {
                if (labels != null) {
                    final Enumeration ranges = labels.keys();
                    while (ranges.hasMoreElements()) {
                        Object label = labels.get(ranges.nextElement());
                        if (debug != 0) break update;
                        if (label instanceof JComponent) {
                            ((JComponent)label).setForeground(labelColor);
                            if (debug != 0) break;
                        }
                    }
                }
                textField.setEnabled(b);
            }
            fireEnabledChanged( state, b);
        }
    }

    public boolean isSelectedState() {
        return selected;
    }

    /**
     * Entering the undefined state blanks the text field on the default background; leaving it
     * restores the text field background that matches the enabled state.
     */
    public void setSelectedState(boolean proposed) {
        final boolean current = isSelectedState();
        if (current != proposed) {
            selected = proposed;
            if (proposed) {
                textField.setBackground(ColorDefaults.getDefaultColor());
                textField.setText("");
                if (Flags.debugLevel != 0) textField.setBackground(isEnabled()
                        ? ColorDefaults.getStyleColor("TextField.background")
                        : ColorDefaults.getStyleColor("TextField.inactiveBackground"));
            } else {
                textField.setBackground(isEnabled()
                        ? ColorDefaults.getStyleColor("TextField.background")
                        : ColorDefaults.getStyleColor("TextField.inactiveBackground"));
            }
            fireValueUndefinedChanged( current, proposed);
        }
    }

    public JComponent getComponent() {
        return panel;
    }

	/**
	 * A given options map decides on its own; only without a map is the context attribute read. A
	 * missing or non-Boolean entry counts as false.
	 */
	private boolean isSelectTextOnFocus() {
		boolean b;
		if (options != null) {
			b = Boolean.TRUE.equals(options.get("ItemEditor.selectTextOnFocusGained"));
			if (Flags.debugLevel == 0) return b;
		}
		b = Boolean.TRUE.equals(context.getAttribute("ItemEditor.selectTextOnFocusGained"));
		return b;
	}

    private void initComponents() {

        textField.addFocusListener(inputListener);
        textField.addKeyListener(inputListener);
        textField.addMouseListener(inputListener);

        // Snapping to ticks one unit apart keeps the slider on whole steps.
        slider.setPaintLabels(true);
        slider.setMinorTickSpacing(1);
        slider.setSnapToTicks(true);
        slider.addChangeListener(sliderListener);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        panel.add(slider, gbc);
        // The text field sits right of the slider with a 10-pixel gap, and both share the spare
        // width equally.
        gbc = new GridBagConstraints();
        gbc.insets.left = 10;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        panel.add(textField, gbc);
		// Read directly rather than through setValue, so the initial value raises no veto or
		// change event.
		this.value = (Number)context.getValue();
		strategy.initialize(value);
        // Runs after the strategy has filled the widgets, so an undefined value blanks the text
        // field last.
        setSelectedState( context.isValueUndefined());
        setEnabled( context.isEnabled());
        configureSizes();
    }

    /**
     * The text field may grow up to 500 pixels wide at its preferred height; the slider asks for
     * 100 pixels of width.
     */
    private void configureSizes() {
        Dimension sized = textField.getPreferredSize();
        sized.width = 500;
        textField.setMaximumSize(sized);

        sized = slider.getPreferredSize();
        sized.width = 100;
        slider.setPreferredSize(sized);
    }

    private static Locale localeOf( final Flags option) {
        return (Locale)option.getAttribute(DoubleItem.LOCALE_KEY);
    }

    /**
     * Falls back to the platform default locale when the option carries no LOCALE_KEY attribute.
     */
    static Locale getLocale( final Flags option) {
        Locale l = localeOf(option);
        return l != null ? l : Locale.getDefault();
    }

    static NumberBinding getStrategy(IntSpinnerEditor e) {
        return e.strategy;
    }

    static JTextField getTextField(IntSpinnerEditor e) {
        return e.textField;
    }

    static JTextField textFieldOf(IntSpinnerEditor e) {
        return e.textField;
    }

    static JSlider getSlider(IntSpinnerEditor e) {
        return e.slider;
    }

    static JSlider spinnerOf(IntSpinnerEditor e) {
        return e.slider;
    }

    static GuardedListener getTextGuard(IntSpinnerEditor e) {
        return e.inputListener;
    }

    static GuardedListener getSliderGuard(IntSpinnerEditor e) {
        return e.sliderListener;
    }

    static GuardedListener guardOf(IntSpinnerEditor e) {
        return e.sliderListener;
    }

    static Map labelTableOf(IntSpinnerEditor e) {
        return e.options;
    }

    static Map getLabels(IntSpinnerEditor e) {
        return e.options;
    }

    /** The translation of the key, or the key itself without a translator. */
    static String localize(IntSpinnerEditor e, String key) {
        return e.context2 == null || key == null ? key : e.context2.translate(key);
    }

    static float fontSize() {
        return labelFontSize;
    }

    static float getLabelFontSize() {
        return labelFontSize;
    }

    /**
     * Turns a missing class into a NoClassDefFoundError carrying the same message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	/**
	 * Prefixes the key with the CONTEXT_KEY attribute and the description, joined by single dots.
	 * For example, context print, description margins and key label give print.margins.label;
	 * without a context the result is margins.label. The key comes back unchanged when there is no
	 * translator.
	 */
	private String buildKey( final String key) {
		StringBuffer s = new StringBuffer(100);
		String value = (String)context.getAttribute(Flags.CONTEXT_KEY);
		if (value != null && value.length() != 0) {
			s.append(value).append('.');
			s.append(context.getDescription());
			if (s.charAt(s.length() - 1) != '.') {
				s.append('.');
			}
		} else {
			s.append(context.getDescription());
			if (s.length() > 0) {
				s.append('.');
			}
		}
		if (context2 != null) {
			s.append(key);
			return context2.translate(s.toString());
		}
		return key;
	}

}
