/*
 * Action for one button of a radio group: it selects the button's fixed index and reports the
 * change with the value from the group's model.
 */
package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IndexActionListener implements ActionListener {
    private final int index;
    private final RadioGroupEditor owner;

    IndexActionListener(RadioGroupEditor owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void actionPerformed(ActionEvent event) {
        // Read before selecting, so the event carries the previous value.
        Object oldValue = owner.getValue();
        RadioGroupEditor.setSelectedIndex(owner, index);
        owner.fireValueChanged(oldValue, RadioGroupEditor.getModel(owner).get(index));
    }
}
