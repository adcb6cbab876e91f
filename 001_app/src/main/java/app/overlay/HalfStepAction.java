package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class HalfStepAction extends AbstractAction {

    private final ViewModel model;

    HalfStepAction(ViewModel model, String name) {
        super(name);
        this.model = model;
    }

    /**
     * Each call halves the current zoom, for example 8 becomes 4. There is no lower bound here.
     */
    public void actionPerformed(ActionEvent event) {
        this.model.setZoom(this.model.getZoom() / 2);
    }
}
