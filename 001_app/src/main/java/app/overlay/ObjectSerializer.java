/*
 * Declares three operations on a value tied to a model element: writing it to an object stream,
 * reading it back, and copying it to another element.
 */
package app.overlay;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface ObjectSerializer {

    void writeValue(
            ModelElement label,
            Object custom,
            ObjectOutputStream stream)
            throws IOException;

    Object readValue(
            ModelElement label,
            ObjectInputStream stream)
            throws IOException;

    Object copyValue(
            ModelElement fromLabel,
            Object custom,
            ModelElement toLabel);
}
