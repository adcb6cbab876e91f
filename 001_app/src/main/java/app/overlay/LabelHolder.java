package app.overlay;

import java.io.Serializable;

/**
 * A serializable holder for a label text.
 */
final class LabelHolder implements Serializable
{

	/** The label text. */
	String text;
}
