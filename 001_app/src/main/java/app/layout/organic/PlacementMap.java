/*
 * Filter that maps each node in the given top-level set to the main placement registry and every
 * other object to null.
 */
package app.layout.organic;

import java.util.HashSet;

import app.config.AbstractFilter;
import app.layout.force.LayoutRegistry;

/**
 * Maps the top level nodes to the main placement.
 */

class PlacementMap extends AbstractFilter
{
    /**
     * Membership is a HashSet lookup, so matching follows the elements' equals and hashCode.
     */
    private final HashSet topLevelNodes;
    private final LayoutRegistry mainPlacement;
    private final OrganicLayout layout;
    
    PlacementMap(OrganicLayout layout, HashSet topLevelNodes, LayoutRegistry placement)
    {
        this.layout = layout;
        this.topLevelNodes = topLevelNodes;
        mainPlacement = placement;
    }

    public Object get(Object obj)
    {
        if(topLevelNodes.contains(obj))
        {
            return mainPlacement;
        } else
        {
            return null;
        }
    }
}
