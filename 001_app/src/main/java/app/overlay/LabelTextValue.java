package app.overlay;

/**
 * Value class holding a label text.
 */
final class LabelTextValue
{

	/**
	 * Holds the label text.
	 */
	private final String labelText;

	/**
	 * Constructs a new label.
	 * 
	 * @param label the label value to hold
	 */
	LabelTextValue(String label)
	{
		labelText = label;
	}

	/**
	 * Returns the label text.
	 * 
	 * @return the label value
	 */
	public String toString()
	{
		// Returns the held text unchanged, so the object can be shown directly wherever its string
		// form is used; a null label yields null.
		return labelText;
	}

}
