package app.layout;

/**
 * A part of a table node as its selection sees it: selected or not.
 */
interface NodeView {

    boolean isSelected();

    void setSelected(boolean selected);
}
