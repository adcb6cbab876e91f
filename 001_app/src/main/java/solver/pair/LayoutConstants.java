/*
 * Short constants grouped by prefix, numbered from 0 in each group; MixedLayouter implements this
 * interface and so can use the names without qualification.
 */
package solver.pair;

public interface LayoutConstants
{

    /**
     * MODE has five values, 0 to 4, STEP four, LEVEL three, and SIDE and FLAG two each.
     */
    public final static short MODE_0 = 0;
    public final static short MODE_1 = 1;
    public final static short MODE_2 = 2;
    public final static short MODE_3 = 3;
    public final static short MODE_4 = 4;

    public final static short SIDE_0 = 0;
    public final static short SIDE_1 = 1;

    public final static short LEVEL_0 = 0;
    public final static short LEVEL_1 = 1;
    public final static short LEVEL_2 = 2;

    public final static short FLAG_0 = 0;
    public final static short FLAG_1 = 1;

    public final static short STEP_0 = 0;
    public final static short STEP_1 = 1;
    public final static short STEP_2 = 2;
    public final static short STEP_3 = 3;

}
