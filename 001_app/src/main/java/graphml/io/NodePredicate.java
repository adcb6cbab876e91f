/*
 * Tests a configure event and returns true to accept it.
 */
package graphml.io;

import app.graphml.writer.ConfigureEvent;

interface NodePredicate
{

    public boolean matches(ConfigureEvent arg0);
}
