/*
 * Key predicate that accepts an element only when its name, value type and scope all match the
 * values given at construction.
 */
package graphml.io;

import io.graphml.input.ElementEvent;

class NamedTypedScopePredicate implements KeyPredicate
{
    /**
     * Field name
     */
    private final String name;

    /**
     * Field valueType
     */
    private final ValueBinder valueType;

    /**
     * Field scope
     */
    private final EventScope scope;

    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor NamedTypedScopePredicate
     */
    NamedTypedScopePredicate(GraphmlSupport support, String name,
            ValueBinder valueType, EventScope scope)
    {
        this.support = support;
        this.name = name;
        this.valueType = valueType;
        this.scope = scope;
    }

    /**
     * @see KeyPredicate#matches(io.graphml.input.ElementEvent)
     */
    public boolean matches(ElementEvent entityInfo)
    {
        // Unlike NamedScopedTypePredicate, type is tested before scope, so with a matching name
        // and a wrong type the scope test never runs.
        return GraphmlSupport.nameMatches(entityInfo.getElement(), name)
                && GraphmlSupport.typeMatches(entityInfo.getElement(),
                        valueType)
                && GraphmlSupport.scopeMatches(entityInfo.getElement(),
                        scope);
    }

}
