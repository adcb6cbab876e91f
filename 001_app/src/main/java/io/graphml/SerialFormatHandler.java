package io.graphml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import app.overlay.EditableValue;

public interface SerialFormatHandler {
    /**
     * Reads custom data from the given ObjectInputStream.
     *
     * @param in the ObjectInputStream to read data
     */
    void read(EditableValue graph, Object owner, ObjectInputStream in) throws IOException;

    /**
     * Writes custom data of the specified owner to the given
     * ObjectOutputStream.
     *
     * @param graph the graph containing the owner
     * @param owner the object to save into the graph file
     * @param out the ObjectOutputStream to write data
     */
    void write(EditableValue graph, Object owner, ObjectOutputStream out) throws IOException;
}
