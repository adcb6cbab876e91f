/*
 * Forwards each action event from the panel's component to its owner, which applies the typed text
 * value.
 */
package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegate implements ActionListener {
    private final SliderTextPanel owner;

    ActionDelegate(SliderTextPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.applyTextValue();
    }
}
