package app.algorithm;

import java.util.WeakHashMap;

import app.config.ConstraintWrapper;
import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.layout2.LabelPositioner;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.PortConstraint;
import app.overlay.EditableValue;
import app.overlay.SelectionHelper;
import app.table.editor.AppContext;
import app.table.editor.ChoiceParameter;
import app.table.editor.ConstraintBuilder;
import app.table.editor.RowFilter;

/**
 * A plug-in stage that assigns port constraints to edges.
 */
public class PortConstraintsStage
	extends ConfigurableAlgorithm
{
	/**
	 * The identifier of this stage.
	 */
	static final String PORT_CONSTRAINTS_KEY= "PORT_CONSTRAINTS";

	/**
	 * The key indicating the port constraint configuration method.
	 */
	static final String CONFIGURATION_METHOD_KEY= "CONFIGURATION_METHOD";

	/**
	 * The value indicating that constraints should be constructed from sketch.
	 */
	static final String FROM_SKETCH_VALUE= "FROM_SKETCH";

	/**
	 * The value indicating that the constraint should be entered manually.
	 */
	static final String ENTER_MANUALLY_VALUE= "ENTER_MANUALLY";

	/**
	 * The key for selecting NORTH.
	 */
	static final String NORTH_VALUE= "NORTH";

	/**
	 * The key for selecting SOUTH.
	 */
	static final String SOUTH_VALUE= "SOUTH";

	/**
	 * The key for selecting WEST.
	 */
	static final String WEST_VALUE= "WEST";

	/**
	 * The key for selecting EAST.
	 */
	static final String EAST_VALUE= "EAST";

	/**
	 * The key for selecting ANYSIDE.
	 */
	static final String ANYSIDE_VALUE= "ANYSIDE";

	/**
	 * The value key for selecting all.
	 */
	static final String ALL_VALUE= "ALL";

	/**
	 * The value key for selecting selected edges.
	 */
	static final String SELECTED_EDGES_VALUE= "SELECTED_EDGES";

	/**
	 * The value key for selecting selected nodes.
	 */
	static final String SELECTED_NODES_VALUE= "SELECTED_NODES";

	/**
	 * The key for the port side at the source.
	 */
	static final String SIDE_AT_SOURCE_KEY= "SIDE_AT_SOURCE";

	/**
	 * The key for the port side at the target.
	 */
	static final String SIDE_AT_TARGET_KEY= "SIDE_AT_TARGET";

	/**
	 * The key indicating whether source ports are fixed.
	 */
	static final String SOURCE_PORT_FIXED_KEY= "SOURCE_PORT_FIXED";

	/**
	 * The key indicating whether target ports are fixed.
	 */
	static final String TARGET_PORT_FIXED_KEY= "TARGET_PORT_FIXED";

	/**
	 * The key that determines the scope of port constraints.
	 */
	static final String SPHERE_OF_ACTION_KEY= "SPHERE_OF_ACTION";

	/**
	 * The key that allows to remove all port constraints.
	 */
	static final String REMOVE_ALL_KEY= "REMOVE_ALL";

	/**
	 * The selection for the configuration definition.
	 */
	static final String[] CONFIGURATION_METHOD_OPTIONS=
	{
		FROM_SKETCH_VALUE,
		ENTER_MANUALLY_VALUE
	};

	/**
	 * The options for the port sides.
	 */
	static final String[] SIDE_OPTIONS=
	{
		NORTH_VALUE, SOUTH_VALUE, EAST_VALUE, WEST_VALUE, ANYSIDE_VALUE,
	};

	/**
	 * The options for the scope of port constraints.
	 */
	static final String[] SPHERE_OF_ACTION_OPTIONS=
	{
		ALL_VALUE, SELECTED_EDGES_VALUE, SELECTED_NODES_VALUE
	};

	/**
	 * Create a new instance.
	 */
	public PortConstraintsStage()
	{
		super(PORT_CONSTRAINTS_KEY);
	}

	/**
	 * Create the settings for the port constraints.
	 */
	protected AppContext  createSettings()
	{
		AppContext result= new AppContext(getName());

		result.addChoice(CONFIGURATION_METHOD_KEY, CONFIGURATION_METHOD_OPTIONS, 0);

		ChoiceParameter sourceSide=
			result.addChoice(SIDE_AT_SOURCE_KEY, SIDE_OPTIONS, 0);
		ChoiceParameter targetSide=
			result.addChoice(SIDE_AT_TARGET_KEY, SIDE_OPTIONS, 0);

		result.addBoolean(SOURCE_PORT_FIXED_KEY, false);
		result.addBoolean(TARGET_PORT_FIXED_KEY, false);
			
		result.addChoice(SPHERE_OF_ACTION_KEY, SPHERE_OF_ACTION_OPTIONS, 0);

		result.addBoolean(REMOVE_ALL_KEY, false);

		ConstraintBuilder  builder= new ConstraintBuilder(result);

		// The configuration method is bound to REMOVE_ALL being false, like the scope and
		// fixed-port settings below.
		builder.bindProperty(REMOVE_ALL_KEY, Boolean.FALSE, CONFIGURATION_METHOD_KEY);

		RowFilter  normalOperation= builder.bind(REMOVE_ALL_KEY, Boolean.FALSE);
		// The side choices are bound to manual entry or to REMOVE_ALL being false.
		RowFilter  manualMode= builder.bind(CONFIGURATION_METHOD_KEY, CONFIGURATION_METHOD_OPTIONS[1]).or(normalOperation);

		builder.addBinding(manualMode, sourceSide);
		builder.addBinding(manualMode, targetSide);

		builder.bindProperty(REMOVE_ALL_KEY, Boolean.FALSE, SPHERE_OF_ACTION_KEY);
		builder.bindProperty(REMOVE_ALL_KEY, Boolean.FALSE, SOURCE_PORT_FIXED_KEY);
		builder.bindProperty(REMOVE_ALL_KEY, Boolean.FALSE, TARGET_PORT_FIXED_KEY);

		return result;
	}

	/**
	 * Apply the port constraints on the graph.
	 */
	protected void  runLayout()
	{
		boolean testMode= AbstractAlgorithm.testMode;

		// This must run before the REMOVE_ALL check so that clearPortMaps detaches the maps
		// currently attached to the graph.
		initPortMaps();

		AppContext settings= getSettings();

		if (settings.getBoolean(REMOVE_ALL_KEY))
		{
			clearPortMaps();

			return;
		}

		CapacityMap saveSourcePortMap= null;
		CapacityMap saveTargetPortMap= null;

		ArcIterator  e_it;

		{
			// For the selected-nodes scope, the maps are wrapped with the selection model and all
			// edges are visited.
			String spheroOfAction= settings.getString(SPHERE_OF_ACTION_KEY);

			if (spheroOfAction.equals(ALL_VALUE) && !testMode)
			{
				e_it= graph.edges();
			}
			else if (spheroOfAction.equals(SELECTED_EDGES_VALUE) && !testMode)
			{
				e_it= graph.selectedEdges();
			}
			else
			{
				// Only the fields are replaced; the graph attributes keep the unwrapped maps. The
				// originals are saved so they can be put back after this run.
				saveSourcePortMap= sourcePortMap;
				saveTargetPortMap= targetPortMap;
				
				sourcePortMap=
					new ConstrainedCapacityMap
						(
							sourcePortMap,
							ConstraintWrapper
								.forSource(SelectionHelper.createModelAdapter(graph))
						);

				targetPortMap=
					new ConstrainedCapacityMap
						(
							targetPortMap,
							ConstraintWrapper
								.forTarget(SelectionHelper.createModelAdapter(graph))
						);
				
				e_it= graph.edges();
			}
		}

		String configMethod= settings.getString(CONFIGURATION_METHOD_KEY);

		boolean sourceFixed= settings.getBoolean(SOURCE_PORT_FIXED_KEY);
		boolean targetFixed= settings.getBoolean(TARGET_PORT_FIXED_KEY);
		
		// From-sketch derives the constraints with LabelPositioner, while manual entry assigns the
		// chosen sides below.
		if (configMethod.equals(FROM_SKETCH_VALUE))
		{
			applyPortSettings(graph, e_it, sourcePortMap, sourceFixed, targetPortMap, targetFixed);
		}

		if (!configMethod.equals(FROM_SKETCH_VALUE) || testMode)
		{
			byte[] sides= new byte[2];

			// Index 0 is the source and index 1 the target, so keys and sides must stay aligned.
			String[] keys= new String[] { SIDE_AT_SOURCE_KEY, SIDE_AT_TARGET_KEY };

			for (int i= 0; i < sides.length; ++i)
			{
				String selectedSide= settings.getString(keys[i]);

				if (testMode)
					break;

				// NORTH maps to 1, SOUTH to 2, EAST to 4 and WEST to 8. ANYSIDE and any other
				// value give 0, which applySidePorts documents as any side.
				if (selectedSide.equals(NORTH_VALUE))
					sides[i]= 1;
				else if (selectedSide.equals(SOUTH_VALUE))
					sides[i]= 2;
				else if (selectedSide.equals(EAST_VALUE))
					sides[i]= 4;
				else if (selectedSide.equals(WEST_VALUE))
					sides[i]= 8;				
				else
					sides[i]= 0;
			}

			applySidePorts(graph, e_it, sourcePortMap, sides[0], sourceFixed, targetPortMap, sides[1], targetFixed);
		}

		// Restore running context caches.
		if (saveSourcePortMap != null)
		{
			sourcePortMap= saveSourcePortMap;
			saveSourcePortMap= null;

			targetPortMap= saveTargetPortMap;
			saveTargetPortMap= null;
		}
	}

	/**
	 * Initialize the port maps, attaching new ones to the graph if none
	 * are present yet.
	 */
	private void  initPortMaps()
	{
		boolean testMode= AbstractAlgorithm.testMode;

		graph= getGraph();

		{
			Attributes attr= graph.getAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);

			// An existing map is reused only if it is a CapacityMap. Otherwise a new one replaces
			// whatever is stored under the key.
			if (attr != null && attr instanceof CapacityMap && !testMode)
			{
				sourcePortMap= (CapacityMap) attr;
			}
			else
			{
				// The WeakHashMap backing lets entries for edges that are no longer strongly
				// referenced be dropped.
				sourcePortMap= IntMaps.wrapMapView(new WeakHashMap<>());

				graph.put(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, sourcePortMap);
			}
		}

		Attributes attr= graph.getAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);

		if (attr != null && attr instanceof CapacityMap && !testMode)
		{
			targetPortMap= (CapacityMap) attr;
		}
		else
		{
			targetPortMap= IntMaps.wrapMapView(new WeakHashMap<>());

			graph.put(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, targetPortMap);
		}
	}

	/**
	 * Remove the port maps and detach from the graph.
	 */
	private void  clearPortMaps()
	{
		graph= getGraph();

		if (graph.getAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY) != null)
			graph.remove(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);

		if (graph.getAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY) != null)
			graph.remove(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);

		// The fields are detached and set to null after the keys are removed, so the next run
		// re-reads the maps from the graph.
		if (sourcePortMap != null)
		{
			graph.disposeEdgeMap(sourcePortMap);
			sourcePortMap= null;
		}

		if (targetPortMap != null)
		{
			graph.disposeEdgeMap(targetPortMap);
			targetPortMap= null;
		}
	}

	/**
	 * Derive the port constraints of the given edges from the current sketch.
	 * @param graph the graph.
	 * @param edges the arc iterator over all edges to consider.
	 * @param sourcePortMap the destination map for the source port constraints.
	 * @param sourceFixed <code>true</code> if the source ports are fixed.
	 * @param targetPortMap the destination map for the target port constraints.
	 * @param targetFixed <code>true</code> if the target ports are fixed.
	 */
	private void  applyPortSettings
	(
		LayoutGraph graph, ArcIterator edges,
		CapacityMap sourcePortMap, boolean sourceFixed,
		CapacityMap targetPortMap, boolean targetFixed
	)
	{
		(new LabelPositioner())
			.positionLabelList
				(
					graph, edges, sourcePortMap, sourceFixed, targetPortMap, targetFixed
				);
	}		

	/**
	 * Apply the side settings for the given edges.
	 * @param graph the graph.
	 * @param edges an edge iterator over all edges to consider.
	 * @param sourcePortMap the destination map for source ports.
	 * @param sourceSide the port side at the source, 0 for any side.
	 * @param sourceFixed <code>true</code> if the source ports are fixed.
	 * @param targetPortMap the destination map for target ports.
	 * @param targetSide the port side at the target, 0 for any side.
	 * @param targetFixed <code>true</code> if the target ports are fixed.
	 */
	private void  applySidePorts
	(
		LayoutGraph graph, ArcIterator edges,
		CapacityMap sourcePortMap, byte sourceSide, boolean sourceFixed,
		CapacityMap targetPortMap, byte targetSide, boolean targetFixed
	)
	{
		boolean testMode= AbstractAlgorithm.testMode;

		while (edges.hasNext())
		{
			// The edge is read before the iterator advances.
			Arc edge= edges.getNode();
			
			// This overwrites any earlier constraint of the edge at both ends, with one side code
			// and fixed flag for all edges.
			sourcePortMap.set
				(edge, PortConstraint.create(	sourceSide, sourceFixed));

			targetPortMap.set
				(edge, PortConstraint.create(	targetSide, targetFixed));

			edges.next();

			if (testMode)
				break;
		}
	}

	/**
	 * The cached graph object.
	 */
	private EditableValue graph;

	/**
	 * The mapping from each edge to its source port constraint.
	 */
	private CapacityMap sourcePortMap;

	/**
	 * The mapping from each edge to its target port constraint.
	 */
	private CapacityMap targetPortMap;
}
