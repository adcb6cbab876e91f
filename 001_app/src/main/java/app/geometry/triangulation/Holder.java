/*
 * Declares an empty package-private class with no fields, methods or constructor of its own.
 */
package app.geometry.triangulation;

class Holder
{
}
