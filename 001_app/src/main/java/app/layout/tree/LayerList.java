/*
 * Keeps the ordered StackLevel layers of a Mapping owner. Layers must be created in index order,
 * each taking its size and gap from the owner. layerOf creates a missing layer on demand, and
 * getLine sums the extents of the layers before an index.
 */
package app.layout.tree;

import java.util.ArrayList;
import java.util.List;

import app.layout2.LayoutGraph;

class LayerList
{
    private final Mapping owner;
    private List         layers;
    private LayoutGraph  graph;
    /**
     * Stays 0 until setSpacing is called; nothing in this class reads it.
     */
    private double       spacing;

    LayerList( Mapping owner, LayoutGraph graph )
    {
        this.owner = owner;
        this.layers = new ArrayList();
        this.graph = graph;
    }

    /**
     * The index must equal the current layer count. Example: with 2 layers, createLayer(2) adds a
     * third layer, but createLayer(3) throws IllegalStateException.
     */
    StackLevel createLayer( int index )
    {
        try
        {
            if ( this.layers.size() != index )
            {
                throw new IllegalStateException(
                        "Cannot try to create layer with index " + index + ". First create layer " + this.layers.size() );
            }
        }
        catch ( IllegalStateException illegalStateException )
        {
            throw illegalStateException;
        }
        StackLevel level = new StackLevel( index, this );
        level.setSize( Mapping.getLayerSize( this.owner ) );
        level.setGap( Mapping.getLayerGap( this.owner ) );
        this.layers.add( level );
        return level;
    }

    /**
     * Returns null for an index at or past the end; a negative index throws from the list.
     */
    StackLevel getLayer( int layerIndex )
    {
        try
        {
            if ( this.layers.size() > layerIndex )
            {
                return (StackLevel) this.layers.get( layerIndex );
            }
            return null;
        }
        catch ( IllegalStateException illegalStateException )
        {
            throw illegalStateException;
        }
    }

    /**
     * Creates at most one layer per call: with 2 layers, index 2 is created, but index 4 fails in
     * createLayer.
     */
    private StackLevel getOrCreateLayer( int index )
    {
        try
        {
            if ( this.layers.size() <= index )
            {
                return this.createLayer( index );
            }
        }
        catch ( IllegalStateException illegalStateException )
        {
            throw illegalStateException;
        }
        return (StackLevel) this.layers.get( index );
    }

    LayoutGraph getGraph()
    {
        return this.graph;
    }

    double getSpacing()
    {
        return this.spacing;
    }

    void setSpacing( double spacing )
    {
        this.spacing = spacing;
    }

    List getLayers()
    {
        return this.layers;
    }

    static StackLevel layerOf( LayerList list, int index )
    {
        return list.getOrCreateLayer( index );
    }

    /**
     * The line of the layer: 0 for the first, then each layer's extent (its part below the line,
     * the spacing and the next layer's part above it) further.
     */
    double getLine( int index )
    {
        // Because i rises from 0, each layerOf call creates at most the next missing layer.
        // Example: getLine(3) on an empty list creates layers 0, 1 and 2 and sums their extents.
        double line = 0;
        for ( int i = 0; i < index; i++ )
        {
            line += layerOf( this, i ).getExtent();
        }
        return line;
    }
}
