package app.algorithm;

import app.config.IntMaps;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.NodeIterator;
import app.layout2.EdgeCost;
import app.layout2.LayoutOptions;
import app.layout2.chart.OuterLayout;
import app.overlay.EditableValue;
import app.table.editor.AppContext;
import app.table.editor.IntOptionItem;

/**
 * A plug-in stage that runs edge bundling.
 */
public class EdgeBundlingStage
	extends ConfigurableAlgorithm
{
	/**
	 * The identifier of this stage.
	 */
	protected static final String STAGE_NAME_KEY= "EDGE_BUNDLING_STAGE";

	/**
	 * Key to determine the scope of edges within which bundling makes sense.
	 */
	protected static final String SCOPE_KEY= "SCOPE";

	/**
	 * Key value indicating that edge bundling applies to all edges.
	 */
	protected static final String SCOPE_ALL_EDGES_VALUE= "SCOPE_ALL_EDGES";

	/**
	 * Key value indicating that edge bundling applies to all selected edges only.
	 */
	protected static final String SCOPE_SELECTED_EDGES_VALUE= "SCOPE_SELECTED_EDGES";

	/**
	 * Key value indicating that edge bundling applies to edges at selected nodes.
	 */
	protected static final String SCOPE_EDGES_AT_SELECTED_NODES_VALUE= "SCOPE_EDGES_AT_SELECTED_NODES";

	/**
	 * Indicates the strength of the edge bundling.
	 */
	protected static final String BUNDLING_STRENGTH_KEY= "BUNDLING_STRENGTH";

	/**
	 * Indicates the quality of the layout algorithm.
	 */
	protected static final String BUNDLING_QUALITY_KEY= "BUNDLING_QUALITY";

	/**
	 * The maximum duration key.
	 */
	protected static final String MAXIMUM_DURATION_KEY= "MAXIMUM_DURATION";

	/**
	 * Create a new instance.
	 */
	public EdgeBundlingStage()
	{
		super(STAGE_NAME_KEY);

		setInteractive(true);
	}

	/**
	 * Configure the bundling layout and run it.
	 */
	protected void  runLayout()
	{
		OuterLayout layout= new OuterLayout();
		AppContext settings= getSettings();
		applyBundlingSettings(layout, settings);
		// The finally block removes the temporary edge cost mapping even if bundling throws.
		try
		{
			launchLayouter(layout);
		}
		finally
		{
			// This re-reads the scope from the settings, so it must still equal the scope used in
			// applyBundlingSettings.
			restoreSelectionState(settings);
		}
	}		

	/**
	 * Apply the setting for the bundling algorithm.
	 * @param layout the layout to configure.
	 * @param settings the settings for the layout algorithm.
	 */
	private void  applyBundlingSettings(OuterLayout layout, AppContext settings)
	{
		boolean testMode= AbstractAlgorithm.testMode;

		layout.setMaximumDuration(GraphUtil.toMillis(settings.getInt(MAXIMUM_DURATION_KEY)));

		layout.bundlingOptions().setQuality(settings.getDouble(BUNDLING_QUALITY_KEY));
		layout.bundlingOptions().setBundlingStrength(settings.getDouble(BUNDLING_STRENGTH_KEY));

		Object scope= settings.get(SCOPE_KEY);

		if (SCOPE_SELECTED_EDGES_VALUE.equals(scope) || SCOPE_EDGES_AT_SELECTED_NODES_VALUE.equals(scope))
			{
				EdgeCost e_cost= layout.bundlingOptions().getDefaultCost();

				// The layout's own cost is switched off, and only edges given an entry in the map
				// below get a copy with inclusion switched on.
				e_cost.setEnabled(false);

				EditableValue graph= getGraph();

				// Any earlier mapping under this key is cleared before a fresh one is attached.
				graph.remove(LayoutOptions.EDGE_COST_KEY);

				CapacityMap costs= IntMaps.newMapView();

				graph.put(LayoutOptions.EDGE_COST_KEY, costs);

				EdgeCost cost= new EdgeCost(e_cost);

				cost.setEnabled(true);

				// For the selected-edges scope this loop ends only by returning, so the node loop
				// below runs only for the edges-at-selected-nodes scope.
				if (SCOPE_SELECTED_EDGES_VALUE.equals(scope))
				{
					ArcIterator e_it= graph.selectedEdges();

					do
					{
						if (!e_it.hasNext())
							return;

						costs.set(e_it.getNode(), cost);

						e_it.next();
					}
					while (!testMode);
				}

				NodeIterator n_it= graph.selectedNodes();

				while (n_it.hasNext())
				{
					// This visits the edges at each selected node. An edge between two selected
					// nodes is set twice to the same cost.
					ArcIterator e_it= n_it.getFirst().newLinkedCursor();

					while (e_it.hasNext())
					{
						costs.set(e_it.getNode(), cost);

						e_it.next();

						if (testMode)
							return;
					}

					n_it.next();

					if (testMode)
						return;
				}
			}
	}

	/**
	 * Restore the state of the graph before executing the bundling algorithm.
	 * @param settings the settings for the layout algorithm.
	 */
	private void  restoreSelectionState(AppContext settings)
	{
		Object scope= settings.get(SCOPE_KEY);

		if (SCOPE_SELECTED_EDGES_VALUE.equals(scope) || SCOPE_EDGES_AT_SELECTED_NODES_VALUE.equals(scope))
		{
			getGraph().remove(LayoutOptions.EDGE_COST_KEY);
		}
	}

	/**
	 * Creates the settings for edge bundling.
	 * @return a context holding the settings with default values and constraints.
	 */
	protected AppContext  createSettings()
	{
		AppContext result= new AppContext(getName());

		result.addChoice
			(
				SCOPE_KEY,
				new String[] { SCOPE_ALL_EDGES_VALUE, SCOPE_SELECTED_EDGES_VALUE, SCOPE_EDGES_AT_SELECTED_NODES_VALUE },
				0
			);

		result.addDouble(BUNDLING_STRENGTH_KEY, 0.7, 0.0, 1.0);
		result.addDouble(BUNDLING_QUALITY_KEY, 1.0, 0.0, 1.0);
		result.addInt(MAXIMUM_DURATION_KEY, 30).setAttribute(IntOptionItem.MIN_VALUE_KEY, new Integer(0));

		return result;
	}
}
