/*
 * Visitor that appends each visited node's toString to one growing text.
 */
package app.graph.model;

public class TextDumper implements Visitor {
    String text = "";

    public void visit(HierarchyNode node) {
        text = (new StringBuffer()).append(text).append(node.toString()).toString();
    }

    public String toString() {
        return text;
    }
}
