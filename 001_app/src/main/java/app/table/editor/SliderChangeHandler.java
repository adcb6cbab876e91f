package app.table.editor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the slider's value in the panel's text field as the slider moves.
 */
final class SliderChangeHandler implements ChangeListener {
    private final SliderTextPanel owner;

    SliderChangeHandler(SliderTextPanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) {
        owner.refreshText();
    }
}
