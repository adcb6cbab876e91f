/*
 * Option with string values whose getTitle returns the password type label.
 */
package app.table.editor;

public class PasswordOptionItem extends StringBasedOptionItem {

    public PasswordOptionItem(String title, String value) {
        super(title, value);
    }

    public String getTitle() {
        return "Password";
    }
}
