package layout.orthogonal.flow;

import app.sweep.EventAttributes;

/**
 * Whether a layout of the {@link FlipLayoutAlgorithm} is flipped, as an attribute of its events.
 */

public class FlipFlagOption extends EventAttributes
{
	public FlipFlagOption(FlipLayoutAlgorithm layouter)
	{
		super(layouter);
		// The layouter is kept here as well as being handed to the superclass; flagged starts
		// false.
		this.layouter = layouter ;
	}

	private final FlipLayoutAlgorithm layouter ;

	private boolean flagged ;

	public boolean isFlagged()
	{
		return flagged ;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged ;
	}
}
