package graphml.io;

import app.graphml.writer.TypedProperty;
import app.graphml.writer.WriteContext;

public class BooleanDataHandler extends TypedProperty
{
    /**
     * Constructor BooleanDataHandler
     */
    public BooleanDataHandler(String name, GraphmlScope scope)
    {
        super(name, scope, ValueBinder.BOOLEAN);
    }

    /**
     * @see app.graphml.writer.TypedProperty#lookupValue(app.io.graphml.writer.WriteContext,
     *      java.lang.Object)
     */
    protected Object lookupValue(WriteContext context, Object element)
    {
        // The boolean read for the element is boxed for the caller.
        return getValueMap().getBool(element);
    }

    /**
     * @see app.graphml.writer.TypedProperty#writeValue(app.io.graphml.writer.WriteContext,
     *      java.lang.Object)
     */
    protected void writeValue(WriteContext context, Object value)
    {
        // value must be non-null; writes "true" or "false".
        context.getWriter().writeText(value.toString());
    }

}
