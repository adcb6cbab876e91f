package app.table.editor;

/**
 * An abstract class that handles the binding between a {@link Number} value and
 * the Swing components that display and modify the value.
 * 
 */
abstract class NumberBinding {
    private final IntSpinnerEditor outer;

    /**
     * Copies the input value into the item and the text components.
     * 
     * @param input
     *            the input value
     * @param inputType
     *            the source of the input value: 0 refreshes the text and
     *            commits the value once the slider has settled, 1 sets the
     *            slider and commits the value, anything else only updates the
     *            slider and the text
     */
    void applyValue(Number input, byte inputType) {
        // Flags.mode is read once so every branch below sees the same value.
        int flagValue = Flags.mode;
        switch (inputType) {
        case 0:
            refreshText(input);

            // sliders generate change events while they are being dragged,
            // so the value is only committed once the slider has settled
            if (!IntSpinnerEditor.getSlider(this.outer)
                    .getValueIsAdjusting()) {
                // Committing clears the modified flag so the edit is not reported again.
                outer.takeInput(input);
                outer.setModified(false);
                if (flagValue != 0)
                    break;
            }
            return;
        case 1:
            // Input type 1 falls through to the shared commit path below, which also pushes the
            // value into the slider.
            break;
        default:
            // Updates the slider and text without committing, so the item's value stays unchanged.
            setModelValue(input);
            refreshText(input);
            return;
        }
        setModelValue(input);
        outer.takeInput(input);
        outer.setModified(false);
        if (flagValue == 0)
            return;
        setModelValue(input);
        refreshText(input);
    }

    /**
     * Updates the text components' text to match the specified value.
     * 
     * @param value
     *            the new value
     */
    void refreshText(Number value) {
        // The text guard is switched off while the text is replaced, so the programmatic setText
        // is not taken as user input; it must be switched back on afterwards.
        IntSpinnerEditor.getTextGuard(this.outer).setActive(false);
        String newValue = getConverter().format(value, Number.class);
        // A null result from the converter is shown as an empty field rather than the text "null".
        IntSpinnerEditor.getTextField(this.outer).setText(newValue != null ? newValue : "");
        IntSpinnerEditor.getTextGuard(this.outer).setActive(true);
    }

    /**
     * Applies the value of this item to the model.
     * 
     * @param value
     *            the value
     */
    abstract void setModelValue(Number value);

    /**
     * Initializes the individual items of this class. This is a template method
     * for the derived classes.
     * 
     * @param value
     *            the value of this item
     */
    abstract void initialize(Number value);

    /**
     * Gets the current value of this item's model.
     * 
     * @return the model's current value
     */
    abstract Number getNumber();

    /**
     * Converts the current text representation of the number into the item's
     * data type and returns the converted value. If the value can't be
     * converted, returns a number based on the item's model value, and updates
     * the text representation.
     * 
     * @return the parsed or corrected value
     */
    abstract Number readTextValue();

    /**
     * Gets the {@link app.config.ValueConverter} delegate in the current
     * configuration of this item.
     * 
     * @return the item's converter
     */
    abstract app.config.ValueConverter getConverter();

    /**
     * Constructs a NumberBinding.
     * 
     * @param outer
     *            the reference to the parent that created this item
     */
    NumberBinding(IntSpinnerEditor outer) {
        this.outer = outer;
    }
}
