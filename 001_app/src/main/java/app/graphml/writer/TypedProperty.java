package app.graphml.writer;

import app.config.ConstraintWrapper;
import app.graph.Attributes;
import graphml.io.EventScope;
import graphml.io.ValueBinder;

/**
 * Generic class for declaring in-memory properties.
 */
public abstract class TypedProperty extends Property {
    private Attributes valueMap;

    /**
     * Creates a new instance of this class.
     */
    protected TypedProperty() {
    }

    /**
     * Creates a new instance of this class that is intended for the specified scope.
     */
    protected TypedProperty(String defaultValue, EventScope scope, ValueBinder valueBinder) {
        super(defaultValue, scope, valueBinder);
        // This replaces the default passed to super with the zero or false value for the binder;
        // other binders get null.
        setDefaultValue(defaultValueFor(valueBinder));
        // The store created by createSource is wrapped before use; setValueMap can later replace
        // it without wrapping.
        this.valueMap = ConstraintWrapper.wrap(createSource());
    }

    /**
     * Specifies the store of this property.
     * This method allows to set an arbitrary collection for this instance.
     */
    public void setValueMap(Attributes valueMap) {
        this.valueMap = valueMap;
    }

    /**
     * Returns a default value for the specified binding.
     */
    static Object defaultValueFor(ValueBinder valueBinder) {
        // Binders are compared by identity, so only the shared ValueBinder constants match.
        if (valueBinder == ValueBinder.FLOAT)
            return new Float(0);
        if (valueBinder == ValueBinder.DOUBLE)
            return new Double(0);
        if (valueBinder == ValueBinder.INT)
            return new Integer(0);
        if (valueBinder == ValueBinder.LONG)
            return new Long(0);
        if (valueBinder == ValueBinder.BOOLEAN)
            return Boolean.FALSE;
        return null;
    }

    public Attributes getValueMap() {
        return valueMap;
    }

    /**
     * The context is ignored; values are looked up by id in the current store.
     */
    protected Object lookupValue(Context context, Object id) {
        return getValueMap().get(id);
    }
    }
