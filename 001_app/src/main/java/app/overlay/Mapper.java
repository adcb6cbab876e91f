package app.overlay;

/**
 * Maps a value with the help of two NodePort arguments. Implementations decide how each one is used.
 */
public interface Mapper {
   Object apply(NodePort proxy, Object value, NodePort wrapper2);
}
