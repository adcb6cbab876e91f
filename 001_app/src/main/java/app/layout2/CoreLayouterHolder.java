/*
 * A core layouter that wraps another, replaceable core layouter.
 */
package app.layout2;

public interface CoreLayouterHolder
    extends CoreLayouter
{
    public abstract void setCoreLayouter(CoreLayouter corelayouter);
    public abstract CoreLayouter getCoreLayouter();
}
