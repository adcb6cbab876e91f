/*
 * Merges bursts of selection events on the owner's graph into one delayed action. Each matching
 * event replaces the pending one and restarts a one-shot Swing Timer, so the TimerAction built
 * with this object fires once events pause for the owner's getMaxSize() milliseconds. That action
 * reaches the last event through the static accessors.
 */
package app.overlay;

import javax.swing.Timer;

class SelectionDebouncer implements SelectionListener {
    private final Timer timer;
    private SelectionEvent pendingSelection;
    private final TypedElementSet owner;  /*synthetic*/

    static SelectionEvent getPendingSelection(SelectionDebouncer selectionDebouncer) {
        return (selectionDebouncer.pendingSelection);
    }

    static SelectionEvent setPendingSelection(SelectionDebouncer selectionDebouncer, SelectionEvent selectionEvent) {
        return (selectionDebouncer.pendingSelection = selectionEvent);
    }

    static TypedElementSet getOwner(SelectionDebouncer selectionDebouncer) {
        return (selectionDebouncer.owner);
    }

    SelectionDebouncer(TypedElementSet graphModel) {
        this.owner = graphModel;
        this.timer = new Timer(this.owner.getMaxSize(), new TimerAction(this));
        this.timer.setRepeats(false);
    }

    public void onGraph2DSelectionEvent(SelectionEvent selectionEvent) {
        // Node selections pass only when the owner's type is 1 and edge selections only when it is
        // 2; events from other graphs are ignored.
        if (selectionEvent.getSource() == this.owner.getGraph() &&
                ((selectionEvent.isNodeSelection() && this.owner.getType() == 1) ||
                        selectionEvent.isEdgeSelection() && this.owner.getType() == 2)) {
            this.pendingSelection = selectionEvent;
            this.timer.restart();
        }
    }
}
