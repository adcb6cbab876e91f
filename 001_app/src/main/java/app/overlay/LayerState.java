/*
 * Holds the flags of one layer and the FeatureSet that applies them. While the layer is inactive
 * the strategy is an EdgeDirection built from strict, enabled and inverted. setActive(true) swaps
 * in a PriorityKey that carries only strict, and setActive(false) builds a fresh EdgeDirection
 * from the current flags. Iteration goes through that strategy, wrapped in a new TraversalFilter
 * on each call while the layer is locked.
 */
package app.overlay;

import java.util.Iterator;

final class LayerState
    implements FeatureSet
{
	boolean active;
    boolean enabled;
    boolean inverted;
    boolean strict;

	boolean locked;
    private FeatureSet strategy;
    private final LayerRenderer renderer;

LayerState(LayerRenderer owner)
    {
        active = false;
        strict = false;
        enabled = true;
        inverted = false;
        locked = false;
        renderer = owner;
        EdgeDirection direction = new EdgeDirection();
        direction.setStrict(strict);
        direction.setEnabled(enabled);
        direction.setInverted(inverted);
        strategy = direction;
    }

    public Iterator iterate(EditableValue source, int mode)
    {
        // The filter takes the inverted flag as it stands at call time, so a later toggle affects
        // only later iterations.
        FeatureSet set = isLocked() ? new TraversalFilter(strategy, isInverted()) : strategy;
        return set.iterate(source, mode);
    }

    public Iterator iterateReverse(EditableValue source, int mode)
    {
        FeatureSet set = isLocked() ? new TraversalFilter(strategy, isInverted()) : strategy;
        return set.iterateReverse(source, mode);
    }

    boolean isActive()
    {
        return active;
    }

		boolean isEnabled() { return this.enabled; }
	boolean isInverted() { return this.inverted; }
    boolean isStrict() { return this.strict; }
    
    public boolean isLocked()
    {
        return locked;
    }

 
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

		void setActive(boolean value)
    {
        if(active != value)
        {
            active = value;
            if(active)
            {
                PriorityKey key = new PriorityKey(renderer, null);
                key.active = strict;
                strategy = key;
            } else
            {
                EdgeDirection direction = new EdgeDirection();
                direction.setStrict(strict);
                direction.setEnabled(enabled);
                direction.setInverted(inverted);
                strategy = direction;
            }
        }
    }

		/**
		 * The cast is done only while inactive because the strategy is a PriorityKey otherwise. A
		 * value set while active stays in the field and is applied when setActive(false) rebuilds
		 * the EdgeDirection.
		 */
		void setEnabled(boolean value)
    {
        enabled = value;
        if(!active)
        {
            EdgeDirection direction = (EdgeDirection)strategy;
            direction.setEnabled(value);
        }
    }

		void setInverted(boolean value) 
    {
        inverted = value;
        if(!active)
        {
            EdgeDirection direction = (EdgeDirection)strategy;
            direction.setInverted(value);
        }
    }
    
        /**
         * Unlike the other setters, strict also reaches the PriorityKey while the layer is active.
         */
        void setStrict(boolean value)
    {
        strict = value;
        if(!active)
        {
            EdgeDirection direction = (EdgeDirection)strategy;
            direction.setStrict(value);
        } else
        {
            PriorityKey key = (PriorityKey)strategy;
            key.active = value;
        }
    }


}
