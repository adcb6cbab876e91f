/*
 * A sized component whose context is fetched from another component found under a lookup key; that
 * component must be a SizedComponent, or the cast throws.
 */
package app.layout;

import app.overlay.ConnectionEnd;
import app.overlay.SizedComponent;

class TableContextProxy extends SizedComponent {

    private final TableModel owner;

    TableContextProxy(TableModel owner, ConnectionEnd item) {
        super(item);
        this.owner = owner;
    }

    public Object getContext() {
        return ((SizedComponent) lookup("y.view.tabular.TableNodePainter.CONTEXT")).getContext();
    }

}
