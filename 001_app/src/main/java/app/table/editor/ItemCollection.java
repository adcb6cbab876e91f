/*
 * Component host that holds an indexed, iterable list of child hosts.
 */
package app.table.editor;

import java.util.Iterator;

public interface ItemCollection extends ComponentHost {
    int size();

    ComponentHost get(int index);

    Iterator iterator();
}
