package app.table.editor;

import java.util.Map;

/**
 * ItemEditorFactory are factories for option setting editors.
 * Instances of this class provide the editor for option setting items with type specific behaviour.
 *
 */
public interface ItemEditorFactory {

	/**
	 * Creates a type specific editor
	 * @param item specification of an option parameter
	 * @return an editor
	 */
	public SettingEditor createEditor(Flags item);
	/**
	 * Creates a type specific editor
	 * @param item specification of an option parameter
	 * @param options additional option values
	 * @return an editor
	 */
	public SettingEditor createEditor(Flags item, Map options);
	/**
	 * Returns the application context
	 */
	Translator getContext();
	/**
	 * Sets the application context
	 */
	void setContext(Translator context);
}
