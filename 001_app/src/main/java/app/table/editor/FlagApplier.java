package app.table.editor;

// local class for applying changes of editability to SCEs.
final class FlagApplier extends AbstractTypedVisitor {
	private boolean value;

	public FlagApplier(boolean value) {
		this.value = value;
	}

	/**
	 * Skips non-editable editors, so this can never make one editable.
	 */
	public void acceptTyped(app.table.editor.SettingEditor ce) {
		if (ce.isEditable()) ce.setEnabled(value);
	}
}
