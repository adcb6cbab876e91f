/*
 * Tags each node element with a folder-type key while writing. The tag is added only when the
 * write scope has a GraphContext and the value being written is a graph Node. Folder nodes get
 * "folder" and group nodes get "group"; other nodes and scopes without a hierarchy get no key.
 */
package app.graphml.realizer;

import app.graph.Node;
import app.graph.group.GraphContext;
import app.graphml.writer.EmptyListener;
import app.graphml.writer.XmlEvent;

/**
 * A listener that writes the "yfiles.foldertype" attribute for folder and
 * group nodes.
 */
class FolderTypeMarker extends EmptyListener {
    private final GraphMLHandler handler;

    FolderTypeMarker(GraphMLHandler handler) {
        this.handler = handler;
    }

    public void onElementStart(XmlEvent event) {
        GraphContext hierarchy = GraphContext.of(event.getContext().getScope());

        if (hierarchy != null) {
            Object current = event.getContext().getRootValue();

            if (current instanceof Node) {
                Node node = (Node) current;

                if (hierarchy.isFolderNode(node)) {
                    event.getContext().getWriter().addKeyValue("yfiles.foldertype", "folder");
                    // The early return means a node that counts as both a folder and a group is
                    // written as "folder" only, so the folder test takes precedence.
                    return;
                }

                if (hierarchy.isGroupNode(node)) {
                    event.getContext().getWriter().addKeyValue("yfiles.foldertype", "group");
                }
            }
        }
    }
}
