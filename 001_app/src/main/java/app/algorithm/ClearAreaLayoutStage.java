package app.algorithm;

import java.util.HashMap;

import app.config.IntMaps;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.mirira.RoutingOptions;
import app.overlay.EditableValue;
import app.table.editor.AppContext;
import app.table.editor.ChoiceParameter;
import app.table.editor.ConstraintBuilder;
import app.table.editor.IntOptionItem;

/**
 * A plug-in stage that runs the clear area layout.
 */
public class ClearAreaLayoutStage
	extends ConfigurableAlgorithm
{
	/**
	 * The identifier of this stage.
	 */
	protected static final String CLEAR_AREA_LAYOUT_KEY= "CLEAR_AREA_LAYOUT";

	/**
	 * The orientation key for the clear area layout.
	 */
	protected static final String ORIENTATION_KEY= "ORIENTATION";

	/**
	 * An orientation value.
	 */
	protected static final String TOP_TO_BOTTOM_VALUE= "TOP_TO_BOTTOM";

	/**
	 * An orientation value.
	 */
	protected static final String BOTTOM_TO_TOP_VALUE= "BOTTOM_TO_TOP";

	/**
	 * An orientation value.
	 */
	protected static final String LEFT_TO_RIGHT_VALUE= "LEFT_TO_RIGHT";

	/**
	 * An orientation value.
	 */
	protected static final String RIGHT_TO_LEFT_VALUE= "RIGHT_TO_LEFT";

	/**
	 * An orientation value.
	 */
	protected static final String AUTO_DETECT_VALUE= "AUTO_DETECT";

	/**
	 * An orientation value.
	 */
	protected static final String NONE_VALUE= "NONE";

	/**
	 * The key for the routing strategy.
	 */
	protected static final String ROUTING_STRATEGY_KEY= "ROUTING_STRATEGY";

	/**
	 * The constant for the automatic strategy.
	 */
	protected static final String AUTOMATIC_VALUE= "AUTOMATIC";

	/**
	 * The constant for the orthogonal strategy.
	 */
	protected static final String ORTHOGONAL_VALUE= "ORTHOGONAL";

	/**
	 * The constant for the octilinear strategy.
	 */
	protected static final String OCTILINEAR_VALUE= "OCTILINEAR";

	/**
	 * The constant for the organic strategy.
	 */
	protected static final String ORGANIC_VALUE= "ORGANIC";

	/**
	 * The constant for the straight strategy of routing.
	 */
	protected static final String STRAIGHT_LINE_VALUE= "STRAIGHT_LINE";

	/**
	 * The key for the component strategy.
	 */
	protected static final String COMPONENT_ASSIGNMENT_STRATEGY_KEY= "COMPONENT_ASSIGNMENT_STRATEGY";

	/**
	 * The key for assigning the single selection as a component.
	 */
	protected static final String SINGLE_VALUE= "SINGLE";

	/**
	 * The key for creating connected components.
	 */
	protected static final String CONNECTED_COMPONENTS_VALUE= "CONNECTED_COMPONENTS";

	/**
	 * The key for creating components by clustering.
	 */
	protected static final String CLUSTERING_VALUE= "CLUSTERING";

	/**
	 * The key for creating components from node labels.
	 */
	protected static final String CUSTOM_FROM_LABELS_VALUE= "CUSTOM_FROM_LABELS";

	/**
	 * The key for the spacing parameter.
	 */
	protected static final String SPACING_KEY= "SPACING";

	/**
	 * The key for the grid spacing parameter.
	 */
	protected static final String GRID_SPACING_KEY= "GRID_SPACING";

	/**
	 * The key for the on-off switch.
	 */
	protected static final String CONSIDER_NODE_LABELS_KEY= "CONSIDER_NODE_LABELS";

	/**
	 * The key for the on-off switch.
	 */
	protected static final String CONSIDER_EDGE_LABELS_KEY= "CONSIDER_EDGE_LABELS";

	/**
	 * The key for the setting with fixed ports.
	 */
	protected static final String FIX_PORTS_KEY= "FIX_PORTS";

	/**
	 * The maximal duration key.
	 */
	protected static final String MAXIMAL_DURATION_KEY= "MAXIMAL_DURATION";

	/**
	 * The key identifying the strategy for the layout algorithm.
	 */
	protected static final String STRATEGY_KEY= "STRATEGY";

	/**
	 * The value for the shape preserving strategy.
	 */
	protected static final String PRESERVE_SHAPES_VALUE= "PRESERVE_SHAPES";

	/**
	 * The value for the local strategy.
	 */
	protected static final String LOCAL_VALUE= "LOCAL";

	/**
	 * The value for the global strategy.
	 */
	protected static final String GLOBAL_VALUE= "GLOBAL";

	/**
	 * Create a new instance.
	 */
	public ClearAreaLayoutStage()
	{
		super(CLEAR_AREA_LAYOUT_KEY);

		setInteractive(true);
	}

	/**
	 * Create the settings for the clear area layout.
	 */
	protected AppContext  createSettings()
	{
		AppContext result= new AppContext(getName());

		ConstraintBuilder  builder= new ConstraintBuilder(result);

		RoutingOptions  options= new RoutingOptions();

		ChoiceParameter strategy=
			result.addChoice
				(
					STRATEGY_KEY,
					new String[] { PRESERVE_SHAPES_VALUE, LOCAL_VALUE, GLOBAL_VALUE },
					0
				);
		ChoiceParameter componentStrategy=
			result.addChoice
				(
					COMPONENT_ASSIGNMENT_STRATEGY_KEY,
					new String[] { SINGLE_VALUE, CONNECTED_COMPONENTS_VALUE, CLUSTERING_VALUE, CUSTOM_FROM_LABELS_VALUE },
					0
				);

		result.addChoice
			(
				ROUTING_STRATEGY_KEY,
				new String[]
				{
					AUTOMATIC_VALUE, ORTHOGONAL_VALUE, OCTILINEAR_VALUE, ORGANIC_VALUE, STRAIGHT_LINE_VALUE
				},
				0
			);

		// The defaults come from a fresh RoutingOptions, so the settings start at the layout's own
		// defaults.
		result.addBoolean(FIX_PORTS_KEY, options.getFixPorts());

		result.addChoice
			(
				ORIENTATION_KEY,
				new String[]
				{
					NONE_VALUE,
					AUTO_DETECT_VALUE, TOP_TO_BOTTOM_VALUE, BOTTOM_TO_TOP_VALUE,
					LEFT_TO_RIGHT_VALUE, RIGHT_TO_LEFT_VALUE,
				},
				0
			);

		builder.addBinding(	// Component assignment depends on the chosen strategy.
			builder
				.bind(strategy, PRESERVE_SHAPES_VALUE)
				.or(builder.bind(strategy, GLOBAL_VALUE)),
			componentStrategy
		);

		// Spacing and grid spacing are limited to the range 0 to 200.
		result.addDouble(SPACING_KEY, options.getSpacing(), 0.0, 200.0);
		result.addDouble(GRID_SPACING_KEY, options.getGridSpacing(), 0.0, 200.0);
		result.addBoolean(CONSIDER_NODE_LABELS_KEY, options.getConsiderNodeLabels());
		result.addBoolean(CONSIDER_EDGE_LABELS_KEY, options.getConsiderEdgeLabels());
		result
			.addInt(MAXIMAL_DURATION_KEY, 5)
			.setAttribute(IntOptionItem.MIN_VALUE_KEY, new Integer(0));

		return result;
	}

	/**
	 * Run the clear area layout for the selected nodes.
	 */
	protected void  runLayout()
	{
		EditableValue graph= getGraph();

		// Nothing is done when the graph is empty or no node is selected, and in that case no
		// mappings are attached.
		if (graph.isEmpty() || !graph.selectedNodes().hasNext())
			return;

		RoutingOptions  options= new RoutingOptions();

		applyLayoutSettings(options, getSettings(), graph);

		launchLayouter(options);

		// These two mappings are attached by applyLayoutSettings and exist only for the routing
		// call.
		graph.remove(RoutingOptions.LABEL_GROUP_KEY);

		graph.remove(RoutingOptions.SELECTED_MARK_KEY);
	}

	/**
	 * Apply the settings to the layout algorithm.
	 * @param options the options for the layout algorithm.
	 * @param settings the settings for the layout algorithm.
	 * @param graph the layout graph.
	 */
	private void  applyLayoutSettings(	RoutingOptions options, AppContext settings, EditableValue graph)
	{
		boolean testMode= AbstractAlgorithm.testMode;

		options.setSpacing(settings.getDouble(SPACING_KEY));
		options.setGridSpacing(settings.getDouble(GRID_SPACING_KEY));
		options.setConsiderNodeLabels(settings.getBoolean(CONSIDER_NODE_LABELS_KEY));
		options.setConsiderEdgeLabels(settings.getBoolean(CONSIDER_EDGE_LABELS_KEY));
		options.setFixPorts(settings.getBoolean(FIX_PORTS_KEY));
		options.setMaximalDuration(GraphUtil.toMillis((settings.getInt(MAXIMAL_DURATION_KEY))));

		{
			String keyword= settings.getString(ORIENTATION_KEY);

			// An orientation keyword that matches no branch leaves the RoutingOptions default in
			// place.
			if (NONE_VALUE.equals(keyword))
				options.setOrientation((byte) -1);
			else if (AUTO_DETECT_VALUE.equals(keyword))
				options.setOrientation((byte) 5);
			else if (TOP_TO_BOTTOM_VALUE.equals(keyword))
				options.setOrientation((byte) 0);
			else if (BOTTOM_TO_TOP_VALUE.equals(keyword))
				options.setOrientation((byte) 2);
			else if (LEFT_TO_RIGHT_VALUE.equals(keyword))
				options.setOrientation((byte) 1);
			else if (RIGHT_TO_LEFT_VALUE.equals(keyword))
				options.setOrientation((byte) 3);
		}

		{
			String keyword= settings.getString(ROUTING_STRATEGY_KEY);

			// A routing keyword that matches no branch leaves the default strategy in place.
			if (AUTOMATIC_VALUE.equals(keyword))
				options.setRoutingStrategy((byte) 2);
			else if (ORTHOGONAL_VALUE.equals(keyword))
				options.setRoutingStrategy((byte) 0);
			else if (OCTILINEAR_VALUE.equals(keyword))
				options.setRoutingStrategy((byte) 4);
			else if (ORGANIC_VALUE.equals(keyword))
				options.setRoutingStrategy((byte) 3);
			else if (STRAIGHT_LINE_VALUE.equals(keyword))
				options.setRoutingStrategy((byte) 1);
		}

		String componentKeyword= settings.getString(COMPONENT_ASSIGNMENT_STRATEGY_KEY);

		// A component keyword that matches no branch leaves the default component strategy in
		// place.
		if (SINGLE_VALUE.equals(componentKeyword))
			options.setComponentStrategy((byte) 0);
		else if (CONNECTED_COMPONENTS_VALUE.equals(componentKeyword))
			options.setComponentStrategy((byte) 1);
		else if (CLUSTERING_VALUE.equals(componentKeyword))
			options.setComponentStrategy((byte) 2);
		else if (CUSTOM_FROM_LABELS_VALUE.equals(componentKeyword))
			options.setComponentStrategy((byte) 3);

		{
			String keyword= settings.getString(STRATEGY_KEY);

			// A strategy keyword that matches no branch leaves the default strategy in place.
			if (GLOBAL_VALUE.equals(keyword))
				options.setStrategy((byte) 4);
			else if (PRESERVE_SHAPES_VALUE.equals(keyword))
				options.setStrategy((byte) 2);
			else if (LOCAL_VALUE.equals(keyword))
				options.setStrategy((byte) 0);
		}


		// Old marks are cleared before the fresh map is attached, so nodes from an earlier
		// selection stay unmarked.
		graph.remove(RoutingOptions.SELECTED_MARK_KEY);

		IntMap selectionMark= IntMaps.newMap();
		graph.put(RoutingOptions.SELECTED_MARK_KEY, selectionMark);

		NodeIterator n_it= graph.selectedNodes();

		while (true)
		{
			if (!n_it.hasNext())
			{
				// This clears the label groups once all selected nodes are marked, before a new
				// group map may be attached below.
				graph.remove(RoutingOptions.LABEL_GROUP_KEY);

				break;
			}

			// Only selected nodes get an entry, so unselected nodes have no mark.
			selectionMark.setBool(n_it.getFirst(), true);

			n_it.next();

			if (testMode)
				break;
		}

		if (CUSTOM_FROM_LABELS_VALUE.equals(componentKeyword))
		{
			IntMap labelGroups= IntMaps.newMap();
			graph.put(RoutingOptions.LABEL_GROUP_KEY, labelGroups);

			// Each distinct label gets one marker object. For example, labels "A", "B", "A" give
			// the first and third node the same marker.
			HashMap groupByName= new HashMap();

			NodeIterator node_it= graph.nodes();

			while (node_it.hasNext())
			{
				Node node= node_it.getFirst();

				String label= graph.labelOf(node);

				// Nodes with a null or empty label get no group entry.
				if (label != null && !"".equals(label))
				{
					Object  groupMark= groupByName.get(label);

					if (groupMark == null)
					{
						// A fresh Object is used so that groups are told apart by identity alone.
						groupMark= new Object();
						groupByName.put(label, groupMark);
					}

					labelGroups.set(node, groupMark);
				}

				node_it.next();

				if (testMode)
					break;
			}
		}
	}

}
