/*
 * Declares a class with no fields, methods or behaviour.
 */
package app.layout.chart;

class EmptyHolder {
}
