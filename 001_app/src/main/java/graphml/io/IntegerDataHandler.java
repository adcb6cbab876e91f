/*
 * Writes integer GraphML data: the element's value is fetched with getInt, boxed into an Integer
 * and written as decimal text through the writer.
 */
package graphml.io;

import app.graphml.writer.TypedProperty;
import app.graphml.writer.WriteScope;

public class IntegerDataHandler extends TypedProperty
{
    /**
     * Constructor IntegerDataHandler
     */
    public IntegerDataHandler(String name, EventScope scope)
    {
        super(name, scope, ValueBinder.INT);
    }

    /**
     * @see app.graphml.writer.TypedProperty#lookupValue(app.io.graphml.writer.WriteScope,
     *      java.lang.Object)
     */
    protected Object lookupValue(WriteScope context, Object element)
    {
        // Example: a stored -42 is boxed here and later written as the text -42, with no padding
        // or grouping.
        return new Integer(getValueMap().getInt(element));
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
