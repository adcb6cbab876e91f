/*
 * Looks up translated text, buttons and actions by key.
 */
package app.table.editor;

import javax.swing.Action;
import javax.swing.JButton;

public interface Translator {
    JButton createButton(String key);

    String translate(String key);

    Action getAction(String key);
}
