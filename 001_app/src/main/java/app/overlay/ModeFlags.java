/*
 * Declares four int constants, valued zero through three, visible to implementing classes.
 */
package app.overlay;

public interface ModeFlags {
    int MODE_ZERO = 0;
    int MODE_ONE = 1;
    int MODE_TWO = 2;
    int MODE_THREE = 3;
}
