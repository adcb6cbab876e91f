package app.table.editor;

/**
 * Option item for a choice of values that follows changes to the list of values.
 */
final class ObservedEditor extends BeanPropertyItem implements ValuesSource {
	public static final String ENUM_PROPERTY = "enum";

	private ObjectValueArray values;

	ObservedEditor(ChoiceParameter option) {
		super(option);
		this.values = new ObjectValueArray(option.getValues());
		new WeakPropertyListener(this);
	}

	/**
	 * Also sets the flag when the current value is not among the values.
	 */
	public void setVisible(boolean state) {
		// The flag is forced on while the current value is absent from the values (indexOf < 0).
		super.setVisible(state || values.indexOf(getValue()) < 0);
	}

	/**
	 * Pushes changed values to the option; otherwise commits normally.
	 */
	public void commitValue() {
		// When the values differ, choices and value are pushed together and the normal commit is
		// skipped.
		if (ColorUtil.differs(getValues(), ((ValuesSource) context).getValues())) {
			((ChoiceParameter) context).setItemsAndValue(getValues(), getValue());
			// The visible state is passed on as the option's value-undefined flag.
			context.setValueUndefined(isVisible());
			context.setEnabled(isEnabled());
			return;
		}
		super.commitValue();
	}

	/**
	 * Takes the option's values before resetting.
	 */
	public void reset() {
		// The values are taken first, so super.reset works against the option's current list.
		Object[] showing = ((ValuesSource) context).getValues();
		if (ColorUtil.differs(getValues(), showing)) {
			setValues(showing);
		}
		super.reset();
	}

	/**
	 * Takes the option's current choices before refreshing.
	 */
	public void refresh() {
		Object[] showing = ((ChoiceParameter) context).getItems();
		if (ColorUtil.differs(getValues(), showing)) {
			setValues(showing);
		}
		super.refresh();
	}

	/**
	 * @implements ValuesSource
	 */
	public Object[] getValues() {
		return values.getValues();
	}

	/**
	 * Revise static candidates for choice parameter and editor.
	 * Keep older value after resetting values array.
	 */
	public void setValues(Object[] newValues) {
		// The old value is read before the values change so it can be kept and checked.
		Object oldValue = getValue();
		Object[] old = values.getValues();
		if (ColorUtil.differs(old, newValues)) {
			this.values.setValues(newValues);
			firePropertyChange(ENUM_PROPERTY, old, newValues);
			// Pushed only when auto-commit is on and the option's values still differ.
			if (isAutoCommit() && ColorUtil.differs(newValues, ((ValuesSource) context).getValues())) {
				((ChoiceParameter) context).setItemsAndValue(newValues, oldValue);
			}
			// Through the override this leaves the flag equal to "old value not found": found
			// gives false, missing gives true.
			setVisible(values.indexOf(oldValue) < 0);
		}
	}

	boolean isCompatible(Class type) {
		// Every type is accepted.
		return true;
	}

}
