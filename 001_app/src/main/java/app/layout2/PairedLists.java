/*
 * Holds two lists of Routes, forward and backward, each created only on its first add.
 */
package app.layout2;

import java.util.ArrayList;

class PairedLists
{
    /**
     * Both lists stay null until their add method first runs, so readers must check for null.
     */
    ArrayList forward;
    ArrayList backward;

    private PairedLists()
    {
    }

    void addForward(Routes route)
    {
        if(forward == null) {
            forward = new ArrayList();
        }
        forward.add(route);
    }

    void addBackward(Routes route)
    {
        if(backward == null) {
            backward = new ArrayList();
        }
        backward.add(route);
    }

    PairedLists(UnusedMarker access)
    {
        this();
    }
}
