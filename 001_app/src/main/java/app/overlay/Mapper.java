package app.overlay;

/**
 * Maps a value with the help of two Bend2 arguments. Implementations decide how each one is used.
 */
public interface Mapper {
   Object apply(Bend2 proxy, Object value, Bend2 wrapper2);
}
