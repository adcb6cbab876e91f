package app.graphml.writer;

/**
 * Internal interface that manages namespace prefix mappings.
 */
public interface PrefixMapping {
    /**
     * Returns the URI associated with the specified prefix (if any).
     * @param prefix
     * @return null if no mapping exists
     */
    public String lookupUri(String prefix);

    /**
     * Returns the prefix associated with the specified URI (if any)
     * @param uri
     * @return null if no mapping exists
     */
    public String lookupPrefix(String uri);

    public void declarePrefix(String prefix, String uri);

    public void removePrefix(String prefix, String uri);

    /**
     * Declarations made after pushScope are expected to be dropped by the matching popScope.
     */
    public void pushScope();

    public void popScope();
}
