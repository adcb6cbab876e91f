/*
 * An empty class with no fields or methods.
 */
package app.layout.chart;

class Placeholder
{
}
