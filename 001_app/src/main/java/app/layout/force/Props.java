package app.layout.force;

import app.layout2.LayoutGraph;

/**
 * A module of the registry: it prepares the graph before a run and restores it afterwards.
 */
public interface Props {

   void run( LayoutGraph graph );

   void end( LayoutGraph graph );
}
