/*
 * Stores three optional arcs for one traced edge, a source part, an original part and a target
 * part, with plain getters and setters.
 */
package solver.pair;

import app.graph.Arc;
import app.graph.NodeList;

/**
 * Holds the source, original and target parts of a traced edge.
 */
class EdgeTrace
{
    Arc source, target, original;


    /**
     * Returns only the non-null parts, in the order source, original, target, so the array holds
     * between zero and three arcs.
     */
    Arc[] toArray()
    {
        final NodeList list = new NodeList();
        if ( source != null )
        {
            list.add( source );
        }
        if ( original != null )
        {
            list.add( original );
        }
        if ( target != null )
        {
            list.add( target );
        }
        return list.toElementArray();
    }


    public void setSource( final Arc newSource )
    {
        source = newSource;
    }


    public Arc getSource()
    {
        return source;
    }


    public void setTarget( final Arc newTarget )
    {
        target = newTarget;
    }


    public Arc getTarget()
    {
        return target;
    }


    public void setOriginal( final Arc newOriginal )
    {
        original = newOriginal;
    }


    public Arc getOriginal()
    {
        return original;
    }


    /**
     * Prints all three parts on separate lines; StringBuffer.append writes null for a part that is
     * unset.
     */
    public String toString()
    {
        return new StringBuffer( "\nedge contains:\n" ).append( "  source trace: " ).append( source ).append(
            "\n  original trace: " ).append( original ).append( "\n  target trace: " ).append( target ).append( "\n" )
            .toString();
    }
}
