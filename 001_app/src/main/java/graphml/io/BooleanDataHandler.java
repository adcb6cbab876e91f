/*
 * Writes boolean GraphML data: the value for the element being written is read from the value map
 * with getBool and emitted as its toString text.
 */
package graphml.io;

import app.graphml.writer.TypedProperty;
import app.graphml.writer.WriteScope;

public class BooleanDataHandler extends TypedProperty
{
    /**
     * Constructor BooleanDataHandler
     */
    public BooleanDataHandler(String name, EventScope scope)
    {
        super(name, scope, ValueBinder.BOOLEAN);
    }

    /**
     * @see app.graphml.writer.TypedProperty#lookupValue(app.io.graphml.writer.WriteScope,
     *      java.lang.Object)
     */
    protected Object lookupValue(WriteScope context, Object element)
    {
        // The lookup goes through getBool, so the value map is read as boolean whatever else it
        // could hold.
        return getValueMap().getBool(element);
    }

    /**
     * @see app.graphml.writer.TypedProperty#writeValue(app.io.graphml.writer.WriteScope,
     *      java.lang.Object)
     */
    protected void writeValue(WriteScope context, Object value)
    {
        context.getWriter().writeText(value.toString());
    }

}
