/*
 * Collects NodeEntry objects in insertion order under one SplitNodeInfo owner; getEntries returns
 * the live list, so changes through it show in the group.
 */
package layout.orthogonal.flow;

import app.sweep.SplitNodeInfo;
import java.util.ArrayList;
import java.util.List;

class NodeGroup {
    private final List entries;
    private final SplitNodeInfo owner;

    NodeGroup(SplitNodeInfo owner) {
        this.owner = owner;
        entries = new ArrayList();
    }

    public SplitNodeInfo getOwner() {
        return owner;
    }

    List getEntries() {
        return entries;
    }

    void addEntry(NodeEntry entry) {
        entries.add(entry);
    }
}
