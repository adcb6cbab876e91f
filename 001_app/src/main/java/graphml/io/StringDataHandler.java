/*
 * String-typed property that tracks whether a value is present: setting null clears the has-value
 * flag, and writing emits the string only when one is set.
 */
package graphml.io;

import app.graphml.writer.TypedProperty;
import app.graphml.writer.WriteScope;

public class StringDataHandler extends TypedProperty
{
    /**
     * Constructor StringDataHandler
     */
    public StringDataHandler(String name, EventScope scope)
    {
        super(name, scope, ValueBinder.STRING);
        // The (Object) cast makes the call resolve to setValue(Object), the override below;
        // starting from null leaves the property empty until a string is set.
        setValue((Object) null);
        setHasValue(false);
    }

    /**
     * @see app.graphml.writer.TypedProperty#setValue(java.lang.Object)
     */
    public void setValue(Object value)
    {
        super.setValue(value);
        if (value != null)
        {
            setHasValue(true);
            if (!GraphmlSupport.FLAG)
            {
                return;
            }
        }
        setHasValue(false);
    }

    /**
     * @see app.graphml.writer.TypedProperty#writeValue(app.io.graphml.writer.WriteScope,
     *      java.lang.Object)
     */
    protected void writeValue(WriteScope context, Object value)
    {
        if (value != null)
        {
            // The value is cast to String, so a non-String object stored through setValue fails
            // here with ClassCastException.
            context.getWriter().writeString((String) value);
        }
    }

}
