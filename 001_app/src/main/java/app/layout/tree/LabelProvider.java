package app.layout.tree;

/**
 * A strategy that names itself, for the views that show which strategy a node has.
 */
public interface LabelProvider {
    String getLabel();
}
