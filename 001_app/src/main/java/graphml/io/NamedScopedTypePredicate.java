/*
 * Key predicate that accepts an element only when its name, scope and value type all match the
 * values given at construction.
 */
package graphml.io;

import io.graphml.input.ElementEvent;

class NamedScopedTypePredicate implements KeyPredicate
{
    /**
     * Field name
     */
    private final String name;

    /**
     * Field scope
     */
    private final EventScope scope;

    /**
     * Field valueType
     */
    private final ValueBinder valueType;

    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor NamedScopedTypePredicate
     */
    NamedScopedTypePredicate(GraphmlSupport support, String name,
            EventScope scope, ValueBinder valueType)
    {
        this.support = support;
        this.name = name;
        this.scope = scope;
        this.valueType = valueType;
    }

    /**
     * @see KeyPredicate#matches(io.graphml.input.ElementEvent)
     */
    public boolean matches(ElementEvent entityInfo)
    {
        // The checks run left to right and stop at the first false: a name mismatch skips the
        // scope and type tests, and a scope mismatch skips the type test.
        return GraphmlSupport.nameMatches(entityInfo.getElement(), name)
                && GraphmlSupport.scopeMatches(entityInfo.getElement(),
                        scope)
                && GraphmlSupport.typeMatches(entityInfo.getElement(),
                        valueType);
    }

}
