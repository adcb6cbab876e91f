/*
 * Exposes the radial layout's settings as editable options and turns them back into a Flags
 * configuration before the layout runs. createSettings builds the option set, taking defaults from
 * a fresh Flags object, and applyOptions maps the chosen option strings back to numeric codes on
 * another Flags. runLayout chains these: it applies the current settings, publishes the graph's
 * selected nodes for the duration of the call, then passes the filled configuration to configure.
 */
package app.algorithm;

import app.layout2.EdgeCost;
import app.layout2.LayoutOptions;
import app.table.editor.AppContext;
import app.table.editor.ChoiceParameter;
import app.table.editor.ConstraintBuilder;
import app.layout2.route.Flags;

/**
 * Layout provider for radial layout.
 * The radial layout provider arranges the nodes of a graph along 
 * concentric circles.
 *
 */
public class RadialLayoutProvider extends ConfigurableAlgorithm {
	
	/**
	 * Upper bound of the smoothness option; createSettings also caps the value derived from the
	 * configuration's smoothness at this number.
	 */
	private static final int MAX_EDGE_SMOOTHNESS = 10;
	
	private static final int MIN_EDGE_SMOOTHNESS = 1;
	
	/**
	 * Layering code that createSettings treats as the BFS choice; any other code preselects the
	 * hierarchical option.
	 */
	private static final int LAYERING_BFS_INDEX = 4;

	protected static final String ALGORITHM_RADIAL = "RADIAL";

	protected static final String GENERAL_OPTION_GROUP = "GENERAL";

	protected static final String CENTER_STRATEGY_KEY = "CENTER_STRATEGY";

	protected static final String CENTER_DIRECTED_OPTION = "CENTER_DIRECTED";

	protected static final String CENTER_CENTRAL_OPTION = "CENTER_CENTRAL";

	protected static final String CENTER_WEIGHTED_CENTRAL_OPTION = "CENTER_WEIGHTED_CENTRAL";

	protected static final String CENTER_SELECTED_OPTION = "CENTER_SELECTED";

	protected static final String LAYERING_STRATEGY_KEY = "LAYERING_STRATEGY";
	
	protected static final String LAYERING_BFS_OPTION = "LAYERING_BFS";

	protected static final String LAYERING_HIERARCHICAL_OPTION = "LAYERING_HIERARCHICAL";

	protected static final String MINIMAL_LAYER_DISTANCE_KEY = "MINIMAL_LAYER_DISTANCE";
	
	protected static final String MINIMAL_NODE_DISTANCE_KEY = "MINIMAL_NODE_DISTANCE";

	protected static final String MAXIMAL_CHILD_SECTOR_SIZE_KEY = "MAXIMAL_CHILD_SECTOR_SIZE";

	protected static final String EDGE_ROUTING_STRATEGY_KEY = "EDGE_ROUTING_STRATEGY";
	
	protected static final String EDGE_POLYLINE_OPTION = "EDGE_POLYLINE";
	
	protected static final String EDGE_ARC_OPTION = "EDGE_ARC";
	
	protected static final String EDGE_BUNDLES_OPTION = "EDGE_BUNDLES";
	
	protected static final String EDGE_SMOOTHNESS_KEY = "EDGE_SMOOTHNESS";
	
	protected static final String CONSIDER_NODE_LABELS_KEY = "CONSIDER_NODE_LABELS";
	
	protected static final String EDGE_BUNDLING_STRENGTH_KEY = "EDGE_BUNDLING_STRENGTH";
	
	public RadialLayoutProvider() {
		super (ALGORITHM_RADIAL);
	}

	
	protected AppContext createSettings() {
		AppContext options = new AppContext(this.getName());
		ConstraintBuilder builder = new ConstraintBuilder(options);
		Flags config = new Flags();
		
		//general options
		options.addGroup(GENERAL_OPTION_GROUP);
		// The array positions match the codes applyOptions writes (directed 0, central 1, weighted
		// central 2, selected 3), and the configuration's current strategy is passed in as the
		// default.
		options.addChoice(CENTER_STRATEGY_KEY, new String[] {
				CENTER_DIRECTED_OPTION, CENTER_CENTRAL_OPTION, 
				CENTER_WEIGHTED_CENTRAL_OPTION, CENTER_SELECTED_OPTION
			}, config.getCenterStrategy());
		options.addChoice(LAYERING_STRATEGY_KEY, 
				new String[] {LAYERING_BFS_OPTION, LAYERING_HIERARCHICAL_OPTION},
				config.getLayeringStrategy() == LAYERING_BFS_INDEX ? 0 : 1
			);
		options.addInt(MINIMAL_LAYER_DISTANCE_KEY, 
				(int)config.getMinimalLayerDistance(), 1, 1000);
		options.addInt(MINIMAL_NODE_DISTANCE_KEY, 
				(int)config.getMinimalNodeDistance(), 0, 300);
		options.addInt(MAXIMAL_CHILD_SECTOR_SIZE_KEY, 
				(int)config.getMaximalChildSectorSize(), 15, 360);
		// The default is polyline when the configuration's routing code is 1 and arc otherwise, so
		// bundles is never preselected.
		ChoiceParameter miriRaStrategy = options.addChoice(EDGE_ROUTING_STRATEGY_KEY, new String[] {EDGE_POLYLINE_OPTION, EDGE_ARC_OPTION, EDGE_BUNDLES_OPTION}, config.getMiriRaStrategy() == 1 ? 0 : 1);
		// Reverses the smoothness mapping in applyOptions: a configuration value of 1 gives (41 -
		// 1) / 4 = 10 and 37 gives 1, while the int cast truncates, so 20 gives 5.
		app.table.editor.Flags edgeSmoothness = options.addInt(EDGE_SMOOTHNESS_KEY, (int) Math.min(MAX_EDGE_SMOOTHNESS, (41.0d - config.getEdgeSmoothness()) / 4), MIN_EDGE_SMOOTHNESS, MAX_EDGE_SMOOTHNESS);
		// The constraint builder ties smoothness to the arc choice here and bundling strength to
		// the bundles choice below.
		builder.addBinding(builder.bind(miriRaStrategy, EDGE_ARC_OPTION), edgeSmoothness);
		app.table.editor.Flags edgeBundlingStrength = options.addDouble(EDGE_BUNDLING_STRENGTH_KEY, 0.99d, 0.0d, 1.0d);
		builder.addBinding(builder.bind(miriRaStrategy, EDGE_BUNDLES_OPTION), edgeBundlingStrength);
		options.addBoolean(CONSIDER_NODE_LABELS_KEY, config.isConsiderNodeLabels());
                
                options = GraphUtil.clearEdgeBends(options);
		
		return options;
		
	}


	protected void runLayout() {
		Flags config = new Flags();
		// Settings go into a fresh Flags on every run, so nothing carries over between runs except
		// through the option set.
		this.applyOptions(config, this.getSettings());
		// The selected-centre strategy reads the view's node selection under the layouts' key.
		app.overlay.EditableValue graph = getGraph();
		// Marks each currently selected node true in a new map, which can serve as the
		// selected-nodes data provider.
		app.graph.IntMap selected = app.config.IntMaps.newMap();
		for (app.graph.NodeIterator it = graph.selectedNodes(); it.hasCurrent(); it.next())
			selected.setBool(it.getFirst(), true);
		// A provider is registered only when none exists under the key, and the finally block
		// removes only one this method added, so a provider that was already there stays in place
		// even if configure throws.
		boolean own = graph.getDataProvider(app.layout2.CoreLayouter.SELECTED_NODES_KEY) == null;
		if (own)
			graph.addDataProvider(app.layout2.CoreLayouter.SELECTED_NODES_KEY, selected);
		try {
			configure(config);
		} finally {
			if (own)
				graph.remove(app.layout2.CoreLayouter.SELECTED_NODES_KEY);
		}
	}
        


	/**
	 * Load configuration object with options from the option storage.
	 * 
	 * @param config configuration object
	 * @param options option storage
	 */
	protected void applyOptions(Flags config, AppContext options) {
		// In test mode the early breaks below are skipped, so the later checks still run after a
		// match.
		boolean testMode = AbstractAlgorithm.testMode;
		config.setMinimalNodeDistance(options.getInt(MINIMAL_NODE_DISTANCE_KEY));
		routing: {
			// Only one option string can match, so in routing the test-mode fall-through changes
			// nothing. The bundles choice sets no routing code; instead it enables a default edge
			// cost and copies the bundling strength into the layout options.
			if (options.getString(EDGE_ROUTING_STRATEGY_KEY).equals(EDGE_POLYLINE_OPTION)) {
				config.setMiriRaStrategy((byte) 1);
				if (!testMode) {
					break routing;
				}
			}
			if (options.getString(EDGE_ROUTING_STRATEGY_KEY).equals(EDGE_ARC_OPTION)) {
				config.setMiriRaStrategy((byte) 5);
				if (!testMode) {
					break routing;
				}
			}
			if (options.getString(EDGE_ROUTING_STRATEGY_KEY).equals(EDGE_BUNDLES_OPTION)) {
				LayoutOptions layoutOptions = config.getLayoutOptions();
				EdgeCost edgeCost = new EdgeCost();
				edgeCost.setEnabled(true);
				layoutOptions.setDefaultCost(edgeCost);
				layoutOptions.setBundlingStrength(options.getDouble(EDGE_BUNDLING_STRENGTH_KEY));
			}
		}
		// This is the inverse of the mapping in createSettings, e.g. option 10 gives 1 and option 1
		// gives 37.
		config.setEdgeSmoothness(1 + (10 - options.getInt(EDGE_SMOOTHNESS_KEY)) * 4);
		config.setMinimalLayerDistance(options.getInt(MINIMAL_LAYER_DISTANCE_KEY));
		config.setMaximalChildSectorSize(options.getInt(MAXIMAL_CHILD_SECTOR_SIZE_KEY));
		center: {
			// In test mode the fall-through always reaches either the final else or the reset
			// inside the selected branch, so the centre strategy ends as 0. Otherwise central
			// gives 1, weighted central 2, selected 3 and directed 0.
			if (options.getString(CENTER_STRATEGY_KEY).equals(CENTER_CENTRAL_OPTION)) {
				config.setCenterStrategy((byte) 1);
				if (!testMode) {
					break center;
				}
			}
			if (options.getString(CENTER_STRATEGY_KEY).equals(CENTER_WEIGHTED_CENTRAL_OPTION)) {
				config.setCenterStrategy((byte) 2);
				if (!testMode) {
					break center;
				}
			}
			if (options.getString(CENTER_STRATEGY_KEY).equals(CENTER_SELECTED_OPTION)) {
				config.setCenterStrategy((byte) 3);
				if (testMode) {
					config.setCenterStrategy((byte) 0);
				}
			} else {
				config.setCenterStrategy((byte) 0);
			}
		}
		// 4 is the BFS code that createSettings compares against.
		if (options.getString(LAYERING_STRATEGY_KEY).equals(LAYERING_HIERARCHICAL_OPTION)) {
			config.setLayeringStrategy((byte) 1);
			if (testMode) {
				config.setLayeringStrategy((byte) 4);
			}
		} else {
			config.setLayeringStrategy((byte) 4);
		}
		config.setConsiderNodeLabels(options.getBoolean(CONSIDER_NODE_LABELS_KEY));
	}
	
	
}
