/*
 * Gives access to the ordered lines a container holds, by position or as a list.
 */
package app.layout;

import java.util.List;

/**
 * Interface for containers of lines.
 */
public interface LineContainer {

    NodeGeometryModel getFirstLine();

    NodeGeometryModel getLineAt(int index);

    NodeGeometryModel findLine(int index);

    int getLineCount();

    List getLines();
}
