/*
 * Reacts to view events whose source is a GraphContext. A group-expanded event records in relative
 * whether the node is locked. A label-changed event on an unlocked node brings the node's end in
 * line with its group state. A GroupNodeData end simply receives the node's expanded flag. A
 * PairItem switches to item 0 for a group node, marked expanded, or to item 1 otherwise, marked
 * collapsed. When relative is false, item 1 is moved to item 0's position.
 */
package app.graph.group;

import app.graph.Node;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;
import app.overlay.PairItem;

public class GroupStateListener implements ViewEventListener
{
    /**
     * Starts true through the instance initializer and is overwritten by each group-expanded
     * event. It is read when a label-changed event moves a PairItem's second item.
     */
    boolean relative;
    boolean enabled;

    {
        relative = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onViewEvent(ViewEvent event) {
        GraphContext context = (GraphContext) event.getSource();
        Node node;
        if (event.getType() == ViewEvent.TYPE_GROUP_EXPANDED) {
            node = (Node) event.getData();
            this.relative = context.isLocked(node);
        }

        if (event.getType() == ViewEvent.TYPE_LABEL_CHANGED) {
            node = (Node) event.getData();
            ConnectionEnd end = ((EditableValue) node.getGraph()).getEndFor(node);
            if (!context.isLocked(node)) {
                Object item = null;
                if (end instanceof GroupNodeData) {
                    ((GroupNodeData) end).setExpanded(context.isExpanded(node));
                } else {
                    PairItem pair;
                    boolean firstActive;
                    if (end instanceof PairItem) {
                        pair = (PairItem) end;
                        // The flag is saved before setActiveItem and written back after it only
                        // when the listener is enabled.
                        firstActive = pair.isFirstActive();
                        if (context.isGroupNode(node)) {
                            item = pair.getItem(0);
                            pair.setActiveItem((ConnectionEnd) item);
                            if (this.isEnabled()) {
                                pair.setFirstActive(firstActive);
                            }

                            if (item instanceof GroupNodeData) {
                                ((GroupNodeData) item).setExpanded(true);
                            }
                        } else {
                            item = pair.getItem(1);
                            pair.setActiveItem((ConnectionEnd) item);
                            if (this.isEnabled()) {
                                pair.setFirstActive(firstActive);
                            }

                            if (!this.relative) {
                                ((ConnectionEnd) item).setLocation(pair.getItem(0).getX(), pair.getItem(0).getY());
                            }

                            if (item instanceof GroupNodeData) {
                                ((GroupNodeData) item).setExpanded(false);
                            }
                        }
                    }
                }
            }
        }

    }
}
