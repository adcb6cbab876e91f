/*
 * Action adapter that resolves an event's coordinate by asking its owning host.
 */
package app.overlay;

import java.awt.event.ActionEvent;

class ActionEventAdapter extends ActionAdapterBase {

    private final ActionHost owner;

    ActionEventAdapter(ActionHost owner) {
        this.owner = owner;
    }

    protected Coordinate locate(ActionEvent event) {
        return owner.locate(event);
    }

}
