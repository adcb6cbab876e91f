package app.layout2;

import app.config.AbstractFilter;

/**
 * Attribute view that the edge-to-bend converter puts under its scope key while the core layouter
 * runs: each segment of a bend chain answers with the value saved for its original edge, every
 * other key with its own saved value.
 */
class MathUtil extends AbstractFilter
{
    private final EdgeToBendConverter owner;

    MathUtil(EdgeToBendConverter owner)
    {
        this.owner = owner;
    }

    public Object get(Object key)
    {
        return EdgeToBendConverter.getSavedSharedProvider(owner).get(originalOf(key));
    }

    public boolean getBool(Object key)
    {
        return EdgeToBendConverter.getSavedSharedProvider(owner).getBool(originalOf(key));
    }

    private Object originalOf(Object key)
    {
        Object original = EdgeToBendConverter.getOriginalEdges(owner).get(key);
        return original == null ? key : original;
    }
}
