/*
 * Starts from the selected nodes in items and collects every node in their groups, using the
 * graph's GraphContext. It then collects the arcs whose two ends both lie in that node set, and
 * doLayout hands both sets to the delegate. In recursive mode the children of group nodes are also
 * gathered, depth first. The recursive flag is read only inside doLayout, so a change takes effect
 * on the next layout.
 */
package app.overlay;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.graph.group.GraphContext;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/* Collects the nodes grouped with the selected nodes and the edges
 * among them.
 */

public class ConnectedSetBuilder
   extends CompositeGraphModel
{
   public ConnectedSetBuilder( EditableValue graph)
   {
      // Uses the model graph's own copy factory.
      this( graph, graph.getCopyFactory());
   }

   public ConnectedSetBuilder( EditableValue graph, CopyFactory copies)
   {
      // The layout graph is a new graph made by the copy factory and cast to EditableValue.
      this( graph, copies, (EditableValue) copies.createGraph());
   }
   
   public ConnectedSetBuilder( EditableValue graph,
      CopyFactory copies,
      EditableValue layoutSharedGraph)
   {
      super( graph, copies, layoutSharedGraph);
   }

   public boolean isRecursive()
   {
      return recursive;
   }

   public void setRecursive( boolean flag)
   {
      recursive=flag;
   }

   /* This model has no layouter.
    */
   protected CoreLayouter createDefaultSettings()
   {
      return null;
   }

   protected void doLayout()
   {
      // With no selected items nothing is collected and the delegate is left untouched.
      if( !items.isEmpty())
      {
         GraphContext gvg=getGraph().getContext();
         // Without a group context doLayout returns without applying anything.
         if( gvg!=null)
         {
            Set<Node> sp=new HashSet<Node>();
            Set<Arc> ep=new HashSet<Arc>();
            /* Collect the children of each selected node's group; in recursive
             * mode the children of group nodes are collected as well.
             */
            if( recursive)
            {
               for( Object o : items)
               {
                  // children of the group containing the given node
                  NodeIterator nc=gvg.childrenOf( gvg.groupOf( (Node) o));
                  while( nc.hasNext())
                  {
                     ArrayList ln=new ArrayList();
                     ln.add( nc.next());
                     while( !ln.isEmpty())
                     {
                        // Popping from the end of the list makes this a depth-first walk through
                        // nested groups.
                        Node n=(Node) ln.remove( ln.size()-1);
                        // add returns false for a node already seen, so each node is expanded at
                        // most once, even if groups repeat.
                        if( sp.add( n) && gvg.isGroupNode( n))
                        {
                           // children of a group node
                           NodeIterator si=gvg.childrenOf(n);
                           while( si.hasNext())
                           {
                              ln.add( si.next());
                              si.advance();
                           }
                        }
                     }
                     nc.advance();
                  }
               }
            }
            else
            {
               for( Object o : items)
               {
                  NodeIterator nc=gvg.childrenOf( gvg.groupOf( (Node) o));
                  while( nc.hasNext())
                  {
                     sp.add( nc.next());
                     nc.advance();
                  }
               }
            }
            // Drops a null entry if one was collected, since the arc loop below calls methods on
            // every node in sp.
            sp.remove( null);

            for( Node n : sp)
            {
               ArcIterator pi=n.newLinkedCursor();
               while( pi.hasNext())
               {
                  Arc p=pi.next();
                  // An arc is kept only when its other end is also in sp; an arc reached from both
                  // ends is stored once because ep is a set.
                  if( sp.contains( p.opposite( n)))
                  {
                     ep.add( p);
                  }
                  pi.advance();
               }
            }
            
            // Passes the collected nodes and the arcs among them to the delegate.
            delegate.apply( sp, ep);
         }
      }
   }

   private boolean recursive;
}
