package app.layout.orthogonal.partition;

import app.config.AbstractFilter;

class NegatedIntView extends AbstractFilter
{
	private final ChainLayouter layouter;

	NegatedIntView(ChainLayouter obstructionAwareChainLayouterModel)
	{
		super();
		this.layouter = obstructionAwareChainLayouterModel;
	}

	// 0 for keys accepted by the layouter's edge filter, 1 otherwise.
	public int getInt(Object key)
	{
		// The filter is looked up on every call rather than cached.
		if (ChainLayouter.getEdgeFilter(layouter).getBool(key)) {
			return 0;
		}
		return 1;
	}
}
