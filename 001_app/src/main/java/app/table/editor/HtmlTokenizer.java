/*
 * Splits text on whitespace, quotes, equals signs and angle brackets, and returns each delimiter
 * as its own token.
 */
package app.table.editor;

import java.util.StringTokenizer;

class HtmlTokenizer extends StringTokenizer {
    public HtmlTokenizer(String text) {
        super(text, "\t\n\r\f\"=<> ", true);
    }
}
