package app.overlay;

/**
 * Immutable text holder whose string form is the held text.
 */
final class LabelText {

	/** The text (may be {@code null}). */
	private final String text;

	/**
	 * Creates a text holder for {@code text}.
	 *
	 * @param text The text (may be {@code null}).
	 */
	LabelText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Returns null when the holder was created with null text.
		return this.text;
	}
}
