/*
 * Holds a namespace URI, a local name and a prefix, which are passed together to
 * XmlWriter.addQualifiedName. Fields are set once in the constructor and have no setters.
 */
package app.graphml.writer;

/**
 *
 * Encapsulates the name and the namespace of a qualified name.
 */
public class QName {
    private String namespace;
    private String localName;
    private String prefix;

    public QName(String namespace, String localName, String prefix) {
        this.namespace = namespace;
        this.localName = localName;
        this.prefix = prefix;
    }

    public String getNamespace() {
        return namespace;
    }

    public String  getLocalName() {
        return localName;
    }

    public String getPrefix() {
        return prefix;
    }
}
