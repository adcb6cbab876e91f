package app.graphml.writer;

/**
 * Models a key definition for graphml.
 */
class KeyBinding {
    /**
     * The name is mutable through setName; the binding is fixed after construction.
     */
    private Binding key;
    private String name;

    /**
     * Creates a new instance of this class that binds the specified key to the specified name.
     */
    public KeyBinding(Binding key, String name) {
        this.key = key;
        this.name = name;
    }

    /**
     * Returns the binding object.
     *
     * @return the binding object
     */
    public Binding getKey() {
        return key;
    }

    /**
     * Returns the name used for serializing the binding in the XML document.
     *
     * @return the name used for this binding in the XML result document
     */
    public String getName() {
        return name;
    }

    /**
     * Specifies the name used for serializing the binding in the XML document.
     *
     * @param newId the name used for this binding in the XML result document
     */
    public void setName(String newId) {
        this.name = newId;
    }
}
