package app.layout.orthogonal.partition;

import app.config.AbstractFilter;
import app.graph.Arc;

/**
 * Unmarked level 1 arcs keep the value 1, and every other level is returned unchanged.
 */
class LevelMapper extends AbstractFilter
{
	private final GraphLayoutEngine engine;

	LevelMapper(GraphLayoutEngine graphLayoutEngine)
	{
		super();
		this.engine = graphLayoutEngine;
	}

	// Level 1 arcs get weight 1000 when the node sorter marks them.
	public int getInt(Object key)
	{
		int level = GraphLayoutEngine.graphOf(engine).level((Arc)key);
		if (level == 1) {
			return engine.nodeSorter.getBool(key) ? 1000 : 1;
		}
		return level;
	}
}
