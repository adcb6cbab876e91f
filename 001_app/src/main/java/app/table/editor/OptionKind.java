/*
 * Five distinct constants, told apart by identity. The private constructor stops any further
 * instances, so comparing with == is enough.
 */
package app.table.editor;

/**
 * Typesafe constants.
 */
public final class OptionKind {
	public static final OptionKind FIRST = new OptionKind();
	public static final OptionKind SECOND = new OptionKind();
	public static final OptionKind THIRD = new OptionKind();
	public static final OptionKind FOURTH = new OptionKind();
	public static final OptionKind FIFTH = new OptionKind();

	/**
	 * Prevents instances from outside.
	 */
	private OptionKind() {
	}
}
