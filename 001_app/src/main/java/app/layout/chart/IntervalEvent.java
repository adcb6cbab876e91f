/*
 * An interval endpoint: a value plus an opening flag. compareTo uses the value alone, so opening
 * and closing events at one value compare equal.
 */
package app.layout.chart;

import app.config.ArraySorter;

class IntervalEvent implements Comparable
{
    final double value;
    final boolean opening;

    IntervalEvent(double value, boolean opening)
    {
        this.value = value;
        this.opening = opening;
    }

    @Override
    public int compareTo(Object ref)
    {
        IntervalEvent other = (IntervalEvent) ref;
        return ArraySorter.compare(value, other.value);
    }
}
