package io.graphml;

import java.io.IOException;

/**
 * Indicates that the file is of an incompatible format version.
 */
public class FormatVersionException extends IOException {

	/**
	 * Creates a new instance.
	 */
	public FormatVersionException() {
	}

	/**
	 * Creates a new instance.
	 *
	 * @param s A message describing the exception.
	 */
	public FormatVersionException(java.lang.String s) {
		super(s);
	}

	/**
	 * Creates a new instance.
	 *
	 * @param version The incompatible format version number found.
	 */
	public FormatVersionException(byte version) {
		super("Incompatible version number found : " + version);
	}

	/**
	 * Creates a new instance.
	 *
	 * @param validVersion The correct format version number.
	 * @param invalidVersion The deviant format version number found.
	 */
	public FormatVersionException(byte validVersion, byte invalidVersion) {
		super("Expected version " + validVersion + " but found : " + invalidVersion);
	}

}
