package app.table.editor;

/**
 * Type-safe enumeration of editor modes.
 *
 * <p>This class implements a type-safe enumeration with the two modes
 * {@link #EDITABLE} and {@link #READ_ONLY}.</p>
 *
 */
final class EditorMode {

	/**
	 * Editable mode.
	 */
	public static final EditorMode EDITABLE = new EditorMode();

	/**
	 * Read-only mode.
	 */
	public static final EditorMode READ_ONLY = new EditorMode();

	//
	// Implementation.
	//

	/**
	 * Constructor for creating an EditorMode. This constructor is private and
	 * can only be used to initialize the mode constants.
	 */
	private EditorMode() {
	}

}
