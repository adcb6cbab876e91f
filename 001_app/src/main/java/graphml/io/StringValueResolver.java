package graphml.io;

import io.graphml.input.DeserializationContext;
import app.graphml.writer.WriteScope;

/**
 * Resolves a named string value for writing or for reading; the two overloads differ only in the
 * context type.
 */
public interface StringValueResolver
{
    /**
     * resolves a String based value for a given name.
     *
     * @param name
     * @param context
     *            serialisation context
     * @return data value
     */
    public String resolve(String name, WriteScope context);

    /**
     * resolves a String based value for a given name.
     *
     * @param name
     * @param context
     *            deserialisation context
     * @return data value
     */
    public String resolve(String name, DeserializationContext context);
}
