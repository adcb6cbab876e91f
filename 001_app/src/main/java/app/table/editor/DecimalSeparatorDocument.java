/*
 * Filters text inserted into a Swing document so that it stays a decimal number with the chosen
 * separator and an optional exponent. insertString scans the existing text for separators and
 * exponent marks. It then keeps only the inserted characters that still fit and passes them to the
 * parent document through insertString2. The separator comes from a locale at construction and can
 * be replaced with setDecimalSeparator.
 */
package app.table.editor;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * В зависимости от разделителя десятичный разделитель корректируется
 *
 */
class DecimalSeparatorDocument extends DocumentBase {

	/**
	 * Десятичный разделитель
	 */
	private char decimalSeparator;
	/**
	 * Scratch buffer for the accepted characters, reused across calls and cleared at the start of
	 * every insert.
	 */
	private final StringBuffer buffer = new StringBuffer();

	public DecimalSeparatorDocument(Locale locale) {
		super();
		decimalSeparator = decimalSeparatorFor(locale);
	}

	public char getDecimalSeparator2() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(char decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	/**
	 * Добавление строки
	 * 
	 * @param offs
	 *            offs
	 * @param str
	 *            str
	 * @param a
	 *            a
	 * @exception BadLocationException
	 *                BadLocationException
	 */
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		char[] source = str.toCharArray();
		buffer.setLength(0);
		int j = 0;
		if (source.length > 0) {
			// Only an insertion at offset 0 tests its first character with isAcceptedChar; j then
			// makes the filter loop skip that character.
			if (offs == 0) {
				if (isAcceptedChar(source[0])) {
					buffer.append(source[0]);
					j++;
				} // if
			} // if
			// Existing text is counted first, so the one-separator and one-exponent limits apply
			// to the whole document and not just to the inserted piece.
			String currentContent = super.getText(0, super.getLength());
			int decSepCount = 0;
			int expCount = 0;
			int expIndex = -1;
			int expSignIndex = -1;
			char[] currentChars = currentContent.toLowerCase().toCharArray();
			for (int i = 0; i < currentChars.length; i++) {
				if (decimalSeparator == currentChars[i]) {
					decSepCount++;
				} // if
				if ('e' == currentChars[i]) {
					expCount++;
					expIndex = i;
					if ((i + 1 < currentChars.length) && (('+' == currentChars[i + 1]) || ('-' == currentChars[i + 1]))) {
						expSignIndex = i + 1;
					} // if
				} // if
			} // for
			// Example with separator ',': content "1,5" plus ",2e-3" inserted at offset 3 brings
			// the comma count to 2, so that comma is dropped, and "2e-3" is kept.
			for (int i = j; i < source.length; i++) {
				boolean isDecimalSeparator = decimalSeparator == source[i];
				if (isDecimalSeparator) {
					decSepCount++;
				} // if
				boolean isE = 'e' == Character.toLowerCase(source[i]);
				if (isE) {
					expCount++;
					expIndex = offs + i;
				} // if
				// знак допускается только сразу после экспоненты, если у неё ещё нет знака
				if (Character.isDigit(source[i]) || (isDecimalSeparator && (decSepCount < 2)) || (isE && (expCount < 2))
						|| ((('+' == source[i]) || ('-' == source[i])) && (expIndex == offs + i - 1) && (expSignIndex < 0))) {
					buffer.append(source[i]);
				} // if
			} // for
		} // if
		// Whatever survived goes to the parent insert, possibly as an empty string.
		insertString2(offs, buffer.toString(), a);
	}

	/**
	 * Задание разделителя по локали
	 * 
	 * @param locale
	 *            locale
	 * @return char
	 */
	public static char decimalSeparatorFor(Locale locale) {
		// A null locale means the JVM default locale.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale == null ? Locale.getDefault() : locale);
		return symbols.getDecimalSeparator();
	}

	private void insertString2(int offs, String str, AttributeSet a) throws BadLocationException {
		super.insertString(offs, str, a);
	}

}
