/*
 * Predicate that accepts every configure event: matches returns true whatever the event holds, so
 * any listener guarded by it reacts to all events.
 */
package graphml.io;

import app.graphml.writer.ConfigureEvent;

class AcceptAllPredicate implements NodePredicate
{
    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor AcceptAllPredicate
     */
    AcceptAllPredicate(GraphmlSupport support)
    {
        this.support = support;
    }

    /**
     * @see NodePredicate#matches(app.graphml.writer.ConfigureEvent)
     */
    public boolean matches(ConfigureEvent entity)
    {
        return true;
    }

}
