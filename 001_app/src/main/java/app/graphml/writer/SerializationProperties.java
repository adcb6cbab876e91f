/*
 * Keys for writer settings; GraphMLWriter.write stores CURRENT_KEY_SCOPE in the child context.
 */
package app.graphml.writer;

public interface SerializationProperties {
    public static final String CURRENT_KEY_SCOPE = "y.io.graphml.output.SerializationProperties.CURRENT_KEY_SCOPE";
    public static final String IGNORE_UNKNOWN_REALIZERS = "y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS";
}
