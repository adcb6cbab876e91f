/*
 * Callback that applies one step to a given layout graph.
 */
package mirira;

import app.layout2.LayoutGraph;

interface LayoutAction
{
    public void apply(LayoutGraph layout);
}
