/*
 * Writes float GraphML data: the element's value is fetched as a double, narrowed to a Float and
 * written as that Float's toString text.
 */
package graphml.io;

import app.graphml.writer.TypedProperty;
import app.graphml.writer.WriteScope;

public class FloatDataHandler extends TypedProperty
{
    /**
     * Constructor FloatDataHandler
     */
    public FloatDataHandler(String name, EventScope scope)
    {
        super(name, scope, ValueBinder.FLOAT);
    }

    /**
     * @see app.graphml.writer.TypedProperty#lookupValue(app.io.graphml.writer.WriteScope,
     *      java.lang.Object)
     */
    protected Object lookupValue(WriteScope context, Object element)
    {
        // Narrowing loses precision and range: a double of 1e40 becomes Float infinity and is
        // written as Infinity.
        return new Float(getValueMap().getDouble(element));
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
