package graphml.edge;

/**
 * Attributes apply to the element most recently started, so they must be written before any nested
 * element is started.
 */
public interface GraphmlWriter {

    /**
     * Starts a new element.
     * 
     * @param name
     *            the element name
     */
    void startElement(String name);

    void writeText(String data);

    /**
     * Adds an attribute to the current element.
     * 
     * @param name
     *            the attribute name
     * @param value
     *            the attribute value
     */
    void writeAttribute(String name, String value);

    /**
     * Adds a number-valued attribute to the current element.
     * 
     * @param name
     *            the attribute name
     * @param value
     *            the attribute value
     */
    void writeNumberAttribute(String name, Number value);

}
