package app.layout.chart;

import app.config.ArraySorter;

class IntervalEvent implements Comparable
{
    final double value;
    final boolean reversed;

    private IntervalEvent(double value, boolean reversed)
    {
        this.value = value;
        this.reversed = reversed;
    }

    @Override
    public int compareTo(Object ref)
    {
        IntervalEvent other = (IntervalEvent) ref;
        return ArraySorter.compare(value, other.value);
    }
}
