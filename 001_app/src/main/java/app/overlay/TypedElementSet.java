/*
 * Selection set holding either nodes or edges of the model graph, chosen by the type fixed at
 * construction. Calls for the other kind do nothing, return false, or give an empty iterator.
 * Items live in one hash set, which single-selection mode clears before each add. The graph
 * listener is created lazily on the first attach and reused after that.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.Node;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class TypedElementSet
   extends GraphControllerBase
{
   public static final byte NODE_TYPE=1,EDGE_TYPE=2;

   protected TypedElementSet( byte type)
   {
      // Any byte other than NODE_TYPE or EDGE_TYPE throws, so type always holds one of the two.
      if( type==NODE_TYPE || type==EDGE_TYPE)
      {
         this.type=type;
         maxSize=100;
         items=new HashSet<Object>();
      }
      else throw new IllegalArgumentException(
         "Unsupported type: "+type);
   }

   public byte getType()
   {
      return type;
   }

   public boolean isSingleSelection()
   {
      return singleSelection;
   }

   public void setSingleSelection( boolean flag)
   {
      singleSelection=flag;
   }

   public int getMaxSize()
   {
      return maxSize;
   }

   public void setMaxSize( int size)
   {
      maxSize=size;
   }

   /** Ignored unless the model is edge based; then null and edges
    * of other graphs are rejected.
    */
   public void addEdge( Arc a)
   {
      if( EDGE_TYPE==type)
      {
            // Null is rejected first, then any edge whose graph is not the one getGraph returns,
            // compared by identity.
            if( a==null || a.getGraph()!=getGraph())
            {
               if( a==null) throw new IllegalArgumentException("null");
               else throw new IllegalArgumentException(
                  "edge not in model graph");
            }
         // In single-selection mode the set is emptied before adding, so at most one item remains.
         if( singleSelection) items.clear();
         items.add( a);
      }
   }

   public void removeEdge( Arc a)
   {
      if( EDGE_TYPE==type) items.remove( a);
   }

   public boolean containsEdge( Arc a)
   {
      if( EDGE_TYPE==type && items.contains( a))
         return true;
      return false;
   }

   public void clearEdges()
   {
      if( EDGE_TYPE==type) items.clear();
   }

   public Iterator edgeIterator()
   {
      if( EDGE_TYPE==type)
      {
         // A read-only view over the live set, not a copy, so calling the iterator's remove
         // throws.
         return Collections.unmodifiableCollection( items).iterator();
      }
      // A node-based model gets an empty iterator here rather than null.
      return Collections.EMPTY_LIST.iterator();
   }
   
   /** Ignored unless the model is node based; then null and nodes
    * of other graphs are rejected.
    */
   public void addNode( Node n)
   {
      if( NODE_TYPE==type)
      {
         if( n==null || n.getGraph()!=getGraph())
         {
            if( n==null) throw new IllegalArgumentException("null");
            else throw new IllegalArgumentException(
               "node not in model graph");
         }
         if( singleSelection) items.clear();
         items.add( n);
      }
   }

   public void removeNode( Node n)
   {
      if( NODE_TYPE==type) items.remove( n);
   }

   public boolean containsNode( Node n)
   {
      if( NODE_TYPE==type && items.contains( n))
         return true;
      return false;
   }

   public void clearNodes()
   {
      if( NODE_TYPE==type) items.clear();
   }
   
   public Iterator nodeIterator()
   {
      if( NODE_TYPE==type)
      {
         return Collections.unmodifiableCollection( items).iterator();
      }
      return Collections.EMPTY_LIST.iterator();
   }

   public void attachListener()
   {
      if( listener==null)
      {
         listener=createListener();
      }
      // The same listener object is passed to addListener on every call; createListener runs only
      // the first time.
      getGraph().addListener( listener);
   }

   public void detachListener()
   {
      // The reference is kept after removal, so a later attach reuses the same listener.
      if( listener!=null)
      {
         getGraph().removeListener( listener);
      }
   }
   
   protected GraphListener createListener()
   {
      return new NodeListener( this);
   }

   public Painter createEdit()
   {
      return new EdgeView( this);
   }

   final byte type;
   boolean singleSelection; // adding an item replaces the current selection
   GraphListener listener;
   int maxSize;
   /**
    * Shared with subclasses; ConnectedSetBuilder reads it in doLayout.
    */
   final Set items;
}
