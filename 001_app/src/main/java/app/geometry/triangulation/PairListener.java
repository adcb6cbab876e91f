/*
 * Receives two objects reported together; the sweep sends record pairs.
 */
package app.geometry.triangulation;

public interface PairListener {
    void accept(Object start,Object end);
}
