/*
 * Edits an option that takes one of a small set of values, offering one radio button per value.
 * The value array goes into an ObjectValueArray, and each button's position in the array is its
 * index. The alignment and button factory come from option attributes and fall back to a column
 * layout and a RadioButtonFactory. A hidden extra button in the same group stands for the
 * undefined state. Clicks reach the editor through an IndexActionListener, which uses the static
 * accessors at the end of the class.
 */
package app.table.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.beans.PropertyVetoException;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *An editor for option setting items with (possible) multi value.
 * The editor uses a group of radio buttons for selecting values in a small range.
 *
 */
class RadioGroupEditor extends ItemEditor {

    /**
     * Option attribute keys for a preset Axis and a preset RadioButtonCreator.
     */
    public static final String ALIGNMENT_KEY = "JRadioButtonGroupEditor.alignment";
    public static final String FACTORY_KEY = "JRadioButtonGroupEditor.buttonFactory";
    public static final String ALIGNMENT_PROPERTY = "alignment";
    public static final String FACTORY_PROPERTY = "factory";

    /**
     * Two distinct Axis instances compared by identity to choose a layout.
     */
    public static final Axis ROW_LAYOUT = new Axis(null);
    public static final Axis COLUMN_LAYOUT = new Axis(null);

    private ObjectValueArray model;

    private JRadioButton[] buttons;
    /**
     * Joins the button group but never the panel; selecting it clears every visible button, so its
     * selected state is the undefined state.
     */
    private JRadioButton noneButton;

    /**
     * Index of the chosen value in the model, -1 while none is chosen.
     */
    private int selectedIndex;

    private JPanel panel;

    private Axis layout;

    private RadioButtonCreator factory;

    static Class classRef;

    public RadioGroupEditor(final Flags option, final Translator context) {
        super( option);

        // Options that are ValuesSource supply their own values; otherwise the editor has no
        // buttons.
        if (option instanceof ValuesSource) {
            initialize( option, context, ((ValuesSource)option).getValues());
            if (Flags.debugLevel == 0) return;
        }
        initialize( option, context, null);
    }

    public RadioGroupEditor(final Flags option, final Translator context, final Object values[]) {
        super( option);
        initialize( option, context, values);
    }

    /**
     * Builds in a fixed order: layout and factory first, then one button per value, then the
     * hidden button, then the undefined state, the panel and the enabled state. The option value
     * is read last, and only when it is defined.
     */
    private void initialize( final Flags option, final Translator context, final Object values[]) {
        final int debug = Flags.debugLevel;
        final Object value1 = option.getAttribute( ALIGNMENT_KEY);
        if (value1 == null || !(value1 instanceof Axis)) {
            this.layout = COLUMN_LAYOUT;
        } else {
            this.layout = (Axis)value1;
            if (debug != 0) this.layout = COLUMN_LAYOUT;
        }
        final Object value2 = option.getAttribute( FACTORY_KEY);
        if (value2 == null || !(value2 instanceof RadioButtonCreator)) {
        	factory = new RadioButtonFactory(this, context);
        } else {
        	factory = (RadioButtonCreator)value2;
        	if (debug != 0) factory = new RadioButtonFactory(this, context);
        }

        model = new ObjectValueArray(values);

        buttons = values != null ? new JRadioButton[values.length] : new JRadioButton[0];

        selectedIndex = -1;
        final ButtonGroup buttonGroup = new ButtonGroup();
        noneButton = new JRadioButton();
        noneButton.setSelected(false);
        int i = 0;
        while (true) {
            if (i < buttons.length) {
                final int index = i;
                buttons[index] = factory.createRadioButton( values[index]);
                buttons[index].setSelected(false);
                // Each listener carries its own button index, so a click can select the matching
                // model value.
                buttons[index].addActionListener(new IndexActionListener(this, index));
                buttonGroup.add(buttons[index]);
                ++i;
                if (debug != 0) break;
                continue;
            }
            buttonGroup.add( noneButton);
            setSelectedState( option.isValueUndefined());
            break;
        }

        // A row uses GridBag so buttons keep their natural width; any other axis stacks them with
        // a one-column GridLayout.
        if (layout == ROW_LAYOUT) {
        	buildGridPanel();
        	if (debug != 0) buildRowPanel();
        } else {
        	buildRowPanel();
        }
        setEnabled( option.isEnabled());
        if (!isSelectedState()) {
            setValue( option.getValue());
        }
    }

    private void buildRowPanel() {
        final int debug = Flags.debugLevel;
        panel = layout == ROW_LAYOUT ? new JPanel(new GridLayout(1, buttons.length)) : new JPanel(new GridLayout(buttons.length, 1));
        int i = 0;
        while (i < buttons.length) {
            panel.add( buttons[i]);
            ++i;
            if (debug != 0) {
                break;
            }
        }
    }

    /**
     * Every button but the last keeps its natural width with a 5-pixel right gap, and the last one
     * takes all extra width. With three buttons they sit at gridx 0, 1 and 2, packed to the left.
     */
    private void buildGridPanel() {
        final int debug = Flags.debugLevel;
        panel = new JPanel(new GridBagLayout());
        int i = 0;
        while (i < buttons.length) {
            final GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            if (i < buttons.length - 1) {
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0;
                c.insets = new Insets(0, 0, 0, 5);
                if (debug != 0) {
                    c.fill = GridBagConstraints.HORIZONTAL;
                    c.weightx = 1;
                }
            } else {
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1;
            }
            c.gridx = i;
            c.gridy = 0;
            panel.add( buttons[i], c);
            ++i;
            if (debug != 0) break;
        }
    }

	/**
	 * Looks up the model at selectedIndex, which is -1 until a value is chosen.
	 */
	public Object getValue() {
		return model.get(selectedIndex);
	}

	/**
	 * On a veto the previously chosen button is selected again. A value the model does not hold is
	 * dropped without an event, after the veto has passed.
	 */
	public void setValue(final Object proposed) {
		final Object current = getValue();
		if (ColorUtil.differs( current, proposed)) {
            try {
                fireVetoableChange( VALUE, current, proposed);
            } catch (PropertyVetoException ex) {
                if (selectedIndex >= 0) {
                    buttons[selectedIndex].setSelected(true);
                }
                return;
            }
			final int index = model.indexOf(proposed);
			if (index < 0) return;
			selectedIndex = index;
            buttons[index].setSelected(true);
            fireValueChanged( current, model.get(index));
		}
	}

	/**
	 * Tracked through the hidden button because it exists even when there are no values.
	 */
	public boolean isEnabled() {
		return noneButton.isEnabled();
	}
	public void setEnabled(final boolean b) {
        final int debug = Flags.debugLevel;
		final boolean state = noneButton.isEnabled();
		if (state != b) {
			int i = 0;
			while (true) {
				if (i < buttons.length) {
					buttons[i].setEnabled(b);
					++i;
					if (debug != 0) break;
					continue;
				}
				panel.setEnabled(b);
				noneButton.setEnabled(b);
				break;
			}
			fireEnabledChanged( state, !state);
		}
	}

	public boolean isSelectedState() {
		return noneButton.isSelected();
	}

	/**
	 * Only entering the undefined state changes a button; leaving it selects nothing, though the
	 * event still fires.
	 */
	public void setSelectedState(boolean proposed) {
		final boolean current = noneButton.isSelected();
		if (current != proposed) {
			if (proposed) {
				noneButton.setSelected(true);
			}
            fireValueUndefinedChanged( current, proposed);
		}
	}

	public JComponent getComponent() {
		return panel;
	}


	// Accessors used by IndexActionListener.
	static void setSelectedIndex(RadioGroupEditor editor, int index) {
		editor.selectedIndex = index;
	}

	static ObjectValueArray getModel(RadioGroupEditor editor) {
		return editor.model;
	}
}
