/*
 * Plain holder of four edge distances, set and read directly.
 */
package app.layout;

final class Spacing {
    double top, left, bottom, right;
}
