package app.graphml.writer;

import org.w3c.dom.DocumentFragment;

/**
 * Fluent writer; most methods return the writer so calls can be chained.
 */
public interface XmlWriter {
    /**
     * Open a new element.
     * @param localName  The element's local name.
     */
    public XmlWriter startElement(String localName);

    /**
     * Close the current element.
     */
    public void endElement();

    /**
     * Write an attribute in the specified namespace to the current element.
     * @param localName The attribute's local name.
     * @param ns The attribute's namespace URI.
     * @param value The value of the attribute.
     */
    public XmlWriter addNamespacedAttribute(String localName, String ns, String value);

    /**
     * Write an attribute to the current element.
     */
    public XmlWriter addAttribute(String name, String value);

    /**
     * Write a prefixed attribute in the specified namespace to the current element.
     */
    public XmlWriter addQualifiedAttribute(String prefix, String name, String namespace, String value);

    /**
     * Appends a DOM fragment to the current element.
     */
    public XmlWriter appendFragment(DocumentFragment fragment);

    /**
     * Adds a named value to the current element.
     */
    public XmlWriter addProperty(String name, String value);

    /**
     * Add plain text to the current element.
     */
    public XmlWriter addText(String text);

    /**
     * Begins a new scope.
     *
     * @return this instance
     */
    public XmlWriter beginScope();

    /**
     * Ends the scope that was initiated by {@link #beginScope()}.
     *
     * @return this instance
     */
    public XmlWriter endScope();

    /**
     * Completes writing the current document.
     *
     */
    public void finish() throws WriteException;

    /**
     * Prefix mappings used by the writer; NamespaceWriter declares top-level prefixes here.
     */
    public PrefixMapping getNamespaces();

    public XmlWriter addReference(String reference);

    public XmlWriter addKeyValue(String key, String value);

    public XmlWriter addQualifiedName(QName name);

    public XmlWriter addDouble(String key, double value);

    public XmlWriter addLong(String key, long value);

    public XmlWriter addBoolean(String key, boolean value);
}
