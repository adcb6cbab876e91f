/*
 * A plain text document with a sign flag and a character test: digits are always accepted, while
 * '+' and '-' are accepted only while signs are not disabled.
 */
package app.table.editor;

import javax.swing.text.PlainDocument;

class DocumentBase extends PlainDocument {
    private boolean signDisabled = false;

    public DocumentBase() {
    }

    public boolean isSignDisabled() {
        return this.signDisabled;
    }

    public void setSignDisabled(boolean disable) {
        this.signDisabled = disable;
    }

    boolean isAcceptedChar(char key) {
        return Character.isDigit(key) || ('+' == key || '-' == key) && !this.signDisabled;
    }
}
