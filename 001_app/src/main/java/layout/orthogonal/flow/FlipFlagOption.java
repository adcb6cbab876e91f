package layout.orthogonal.flow;

import app.sweep.EventAttributes;

public class FlipFlagOption extends EventAttributes
{
	public FlipFlagOption(BendFlowLayout layouter)
	{
		super(layouter);
		// The layouter is kept here as well as being handed to the superclass; flagged starts
		// false.
		this.layouter = layouter ;
	}

	private final BendFlowLayout layouter ;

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
