package app.graphml.writer;

/**
 * Exception for critical error
 */
public class XmlWriteFailure extends WriteException {

	/**
	 * Constructor
	 */
	public XmlWriteFailure() {
		// Signals a critical error, as distinct from an ordinary WriteException.
		super();
	}

	/**
	 * Constructor with message
	 * 
	 * @param message to print
	 */
	public XmlWriteFailure(final String message) {
		super(message);
	}

	/**
	 * Constructor with message and cause
	 * 
	 * @param message to print
	 * @param cause of failure
	 */
	public XmlWriteFailure(final String message, final Exception cause) {
		super(message, cause);
	}
}
