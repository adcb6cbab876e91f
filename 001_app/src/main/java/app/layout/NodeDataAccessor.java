/*
 * Lets layout code read and write the position, height and flag of untyped nodes and walk them by
 * index.
 */
package app.layout;

interface NodeDataAccessor {

    void setFlag(Object node, boolean flag);

    double getX(Object node);

    void setX(Object node, double x);

    double getY(Object node);

    void setY(Object node, double y);

    double getHeight(Object node);

    void setHeight(Object node, double height);

    Object cellAt(int index);

    int size();

}
