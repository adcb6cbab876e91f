package app.overlay;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Converts a label's custom value to and from object streams and copies it between labels.
 */
public interface ObjectSerializer {

    void writeValue(
            BaseLabel label,
            Object custom,
            ObjectOutputStream stream)
            throws IOException;

    Object readValue(
            BaseLabel label,
            ObjectInputStream stream)
            throws IOException;

    Object copyValue(
            BaseLabel fromLabel,
            Object custom,
            BaseLabel toLabel);
}
