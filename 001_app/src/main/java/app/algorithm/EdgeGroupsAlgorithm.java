/*
 * Sets or removes per-arc group labels for the source and target ends of a graph's arcs, kept as
 * two maps stored as graph attributes. run first fetches or creates the two maps, then picks which
 * arcs to work on from the sphere of action and fills the maps by one of three methods: grouping
 * arcs at a node whose sketched end points are equal and non-zero, writing the two typed group
 * texts onto every chosen arc, or the degree-driven propagateGroups. For selected nodes, the maps
 * are swapped for ConstrainedCapacityMap wrappers during configuration and the real maps are put
 * back afterwards. The fields graph, sourceGroups and targetGroups are shared state, set at the
 * start of each run.
 */
package app.algorithm;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import app.config.ConstraintWrapper;
import app.config.IntMaps;
import app.config.Pair;
import collections.priority.DegreeCounter;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.geom.Distance;
import app.overlay.EditableValue;
import app.overlay.SelectionHelper;
import app.table.editor.AppContext;
import app.table.editor.ConstraintBuilder;

/**
 * An algorithm for configuring the source and target edge group maps of a
 * graph.
 */
public class EdgeGroupsAlgorithm extends ConfigurableAlgorithm {

  /**
   * The name of this algorithm.
   */
  static final String EDGE_GROUPS_ID = "EDGE_GROUPS";

  /**
   * Keys of the settings built in createSettings; the option arrays below fix the order of the two
   * choices.
   */
  static final String CONFIGURATION_METHOD_KEY = "CONFIGURATION_METHOD";

  static final String FROM_SKETCH_OPTION = "FROM_SKETCH";

  static final String ENTER_MANUALLY_OPTION = "ENTER_MANUALLY";

  static final String AUTOMATIC_OPTION = "AUTOMATIC";

  static final String ALL_OPTION = "ALL";

  static final String SELECTED_EDGES_OPTION = "SELECTED_EDGES";

  static final String SELECTED_NODES_OPTION = "SELECTED_NODES";

  static final String GROUP_AT_SOURCE_KEY = "GROUP_AT_SOURCE";

  static final String GROUP_AT_TARGET_KEY = "GROUP_AT_TARGET";

  static final String SPHERE_OF_ACTION_KEY = "SPHERE_OF_ACTION";

  static final String REMOVE_ALL_KEY = "REMOVE_ALL";

  /**
   * createSettings preselects index 0, so FROM_SKETCH is the initial configuration method.
   */
  static final String[] CONFIGURATION_METHOD_OPTIONS = { FROM_SKETCH_OPTION,
      ENTER_MANUALLY_OPTION, AUTOMATIC_OPTION };

  /**
   * Index 0 is preselected, so ALL is the initial sphere of action.
   */
  static final String[] SPHERE_OF_ACTION_OPTIONS = { ALL_OPTION,
      SELECTED_EDGES_OPTION, SELECTED_NODES_OPTION };

  /**
   * Graph of the current run, reassigned from getGraph by initGroupMaps and clearGroupMaps.
   */
  private EditableValue graph;

  /**
   * Maps written by the configuration methods; during a selected-nodes run they point at
   * constrained wrappers until the end of run.
   */
  private CapacityMap sourceGroups;

  private CapacityMap targetGroups;

  public EdgeGroupsAlgorithm() {
    super(EDGE_GROUPS_ID);
  }

  protected AppContext createSettings() {
    AppContext settings = new AppContext(getName());

    settings.addChoice(CONFIGURATION_METHOD_KEY,
        CONFIGURATION_METHOD_OPTIONS, 0);
    settings.addText(GROUP_AT_SOURCE_KEY, "");
    settings.addText(GROUP_AT_TARGET_KEY, "");
    settings.addChoice(SPHERE_OF_ACTION_KEY, SPHERE_OF_ACTION_OPTIONS,
        0);
    settings.addFlag(REMOVE_ALL_KEY, false);

    // Links each of the other four settings to the REMOVE_ALL flag holding false.
    ConstraintBuilder builder = new ConstraintBuilder(settings);
    builder.bindProperty(REMOVE_ALL_KEY, Boolean.FALSE,
        CONFIGURATION_METHOD_KEY);
    builder.bindProperty(REMOVE_ALL_KEY, Boolean.FALSE, GROUP_AT_SOURCE_KEY);
    builder.bindProperty(REMOVE_ALL_KEY, Boolean.FALSE, GROUP_AT_TARGET_KEY);
    builder.bindProperty(REMOVE_ALL_KEY, Boolean.FALSE, SPHERE_OF_ACTION_KEY);

    return settings;
  }

  protected void run() {
    boolean testMode = AbstractAlgorithm.testMode;
    // The maps are fetched before the REMOVE_ALL check so that clearGroupMaps also finds them in
    // the fields and removes them from the graph.
    initGroupMaps();
    AppContext settings = getSettings();

    // Removal ends the run at once; no arcs are visited.
    if (settings.getFlag(REMOVE_ALL_KEY)) {
      clearGroupMaps();
      return;
    }

    CapacityMap oldSourceGroups = null;
    CapacityMap oldTargetGroups = null;
    ArcIterator arcs;

    // Chooses the arcs: all arcs, the selected arcs, or, for any other value, all arcs written
    // through maps constrained by the selection.
    String sphere = settings.getString(SPHERE_OF_ACTION_KEY);
    sphereOfAction: {
      if (sphere.equals(ALL_OPTION)) {
        arcs = graph.arcs();
        if (!testMode)
          break sphereOfAction;
      }
      if (sphere.equals(SELECTED_EDGES_OPTION)) {
        arcs = graph.selectedArcs();
        if (!testMode)
          break sphereOfAction;
      }
      // SELECTED_NODES_OPTION
      oldSourceGroups = sourceGroups;
      oldTargetGroups = targetGroups;
      sourceGroups = new ConstrainedCapacityMap(sourceGroups,
          ConstraintWrapper.forSource(SelectionHelper.createModelAdapter(graph)));
      targetGroups = new ConstrainedCapacityMap(targetGroups,
          ConstraintWrapper.forTarget(SelectionHelper.createModelAdapter(graph)));
      arcs = graph.arcs();
    }

    String method = settings.getString(CONFIGURATION_METHOD_KEY);
    configuration: {
      if (method.equals(FROM_SKETCH_OPTION)) {
        // The sketch method reads arc end points, so it needs the graph as a LayoutGraph.
        assignSketchGroups((LayoutGraph) graph, arcs);
        if (!testMode)
          break configuration;
      }
      if (method.equals(ENTER_MANUALLY_OPTION)) {
        String sourceGroup = settings.getString(GROUP_AT_SOURCE_KEY);
        // An empty text becomes null, so the chosen arcs get no group at that end instead of the
        // group "". For example, "" becomes null and "A" stays "A".
        if (sourceGroup != null && sourceGroup.length() < 1) {
          sourceGroup = null;
        }
        String targetGroup = settings.getString(GROUP_AT_TARGET_KEY);
        if (targetGroup != null && targetGroup.length() < 1) {
          targetGroup = null;
        }
        setGroupEnds(graph, arcs, sourceGroups, sourceGroup,
            targetGroups, targetGroup);
        if (testMode) {
          propagateGroups(graph, arcs, sourceGroups, targetGroups,
              false);
        }
      } else { // automatic
        propagateGroups(graph, arcs, sourceGroups, targetGroups, false);
      }
    }

    // Only the selected-nodes branch sets the old maps, so this puts the unwrapped maps back into
    // the fields.
    if (oldSourceGroups != null) {
      sourceGroups = oldSourceGroups;
      oldSourceGroups = null;
      targetGroups = oldTargetGroups;
      oldTargetGroups = null;
    }
  }

  /**
   * Assigns source and target groups to the arcs delivered by
   * <code>arcs</code>. The groups of all arcs of the graph are cleared
   * first. Nodes are then taken from two priority counters, keyed by the
   * number of marked, non-loop arcs at each node; the ungrouped marked,
   * non-loop arcs at a taken node are grouped by that node's index.
   * <p>
   * If <code>propagateToEnds</code> is set, the group at one end of each
   * arc is afterwards copied to its other end.
   */
  public static void propagateGroups(final EditableValue graph,
                                     ArcIterator arcs,
                                     CapacityMap sourceGroups,
                                     CapacityMap targetGroups,
                                     final boolean propagateToEnds) {
    boolean testMode = AbstractAlgorithm.testMode;

    // One flag per arc, sized by the graph's arc count; set only for the arcs delivered by the
    // iterator.
    CapacityMap marked = IntMaps.ofBooleanList(new boolean[graph
        .arcCount()]);

    ArcIterator edges;
    // Marks each delivered arc; once the iterator is exhausted, edges becomes a fresh iterator
    // over all arcs of the graph, so the next loop clears every arc, marked or not.
    while (true) {
      if (!arcs.hasNext()) {
        edges = graph.arcs();
        break;
      }
      marked.set(arcs.current(), true);
      edges = arcs;
      if (testMode)
        break;
      arcs.advance();
    }

    while (edges.hasNext()) {
      sourceGroups.set(edges.current(), null);
      targetGroups.set(edges.current(), null);
      edges.advance();
      if (testMode)
        break;
    }

    // Counts of marked non-loop arcs at each node are stored negated and negated back when read: a
    // node with 3 such arcs is added with -3 and later read as priority 3.
    DegreeCounter inCounter = new DegreeCounter(graph);
    DegreeCounter outCounter = new DegreeCounter(graph);
    ArcIterator ends;
    grouping: {
      NodeIterator nodes = graph.nodes();
      while (nodes.hasNext()) {
        Node node = nodes.getFirst();
        int c = 0;
        edges = node.newReverseCursor();
        if (testMode) {
          ends = edges;
          break grouping;
        }
        // Loops are left out of the count because both of their ends lie at the same node.
        while (edges.hasNext()) {
          if (marked.getBool(edges.current())) {
            if (!edges.current().isLoop())
              c++;
          }
          edges.advance();
        }
        inCounter.add(node, -c);

        c = 0;
        edges = node.newEdgeCursor();
        while (edges.hasNext()) {
          if (marked.getBool(edges.current())) {
            if (!edges.current().isLoop())
              c++;
          }
          edges.advance();
        }
        outCounter.add(node, -c);

        nodes.advance();
      }

      // Each pass takes one node from the counter whose top priority is higher; on equal
      // priorities, for example 2 and 2, the in-side counter is used.
      while (!inCounter.isEmpty() && !outCounter.isEmpty()) {
        int inPri = 0;
        int outPri = 0;
        if (!inCounter.isEmpty())
          inPri = -inCounter.peekKey();
        if (!outCounter.isEmpty())
          outPri = -outCounter.peekKey();

        // For the node taken here, each marked non-loop arc from its edge cursor without a source
        // group gets the node's index as text, e.g. node 7 gives "7", and the key of the arc's
        // target in the other counter is raised by one, e.g. from -3 to -2, leaving priority 2.
        if (outPri > inPri) {
          Node node = outCounter.poll();
          edges = node.newEdgeCursor();
          while (edges.hasNext()) {
            Arc arc = edges.current();
            Object group = sourceGroups.get(arc);
            if (group == null && marked.getBool(arc) && !arc.isLoop()) {
              targetGroups.set(arc, "" + node.getIndex());
              if (inCounter.contains(arc.target()))
                inCounter.increaseKey(arc.target(), inCounter
                    .getLevel(arc.target()) + 1);
            }
            edges.advance();
          }
        } else {
          // Mirror of the branch above for the reverse cursor, writing source groups and adjusting
          // the key of each arc's source node.
          Node node = inCounter.poll();
          edges = node.newReverseCursor();
          while (edges.hasNext()) {
            Arc arc = edges.current();
            Object group = targetGroups.get(arc);
            if (group == null && marked.getBool(arc) && !arc.isLoop()) {
              sourceGroups.set(arc, "" + node.getIndex());
              if (outCounter.contains(arc.source()))
                outCounter.update(arc.source(), outCounter
                    .getLevel(arc.source()) + 1);
            }
            edges.advance();
          }
        }
      }
      // Without copying to the other end the method ends here; ends is assigned only on the
      // copying path.
      if (!propagateToEnds)
        return;

      ends = graph.arcs();
    }

    // For each arc of the graph, a source group is copied to the target end, otherwise a target
    // group to the source end; e.g. source "7" and target null give "7" at both ends, and an arc
    // with neither stays ungrouped.
    while (ends.hasNext()) {
      Arc arc = ends.current();
      copy: {
        if (sourceGroups.get(arc) != null) {
          targetGroups.set(arc, sourceGroups.get(arc));
          if (!testMode)
            break copy;
        }
        if (targetGroups.get(arc) != null) {
          sourceGroups.set(arc, targetGroups.get(arc));
        }
      }
      ends.advance();
      if (testMode)
        break;
    }
  }

  /**
   * Reuses maps already attached to the graph under the two layout keys when they are
   * CapacityMaps; otherwise creates a map and attaches it, so later runs and layouts find the same
   * map.
   */
  private void initGroupMaps() {
    boolean testMode = AbstractAlgorithm.testMode;

    graph = getGraph();
    Attributes value = graph.getAttribute(LayoutKeys.SOURCE_GROUP_KEY);
    sourceMap: {
      if (value != null && value instanceof CapacityMap) {
        sourceGroups = (CapacityMap) value;
        if (!testMode)
          break sourceMap;
      }
      // The map wraps a WeakHashMap, so an entry whose key is no longer referenced elsewhere can
      // be dropped by garbage collection.
      sourceGroups = IntMaps.wrapMapView(new WeakHashMap());
      graph.setAttribute(LayoutKeys.SOURCE_GROUP_KEY, sourceGroups);
    }

    value = graph.getAttribute(LayoutKeys.TARGET_GROUP_KEY);
    if (value != null && value instanceof CapacityMap) {
      targetGroups = (CapacityMap) value;
      if (!testMode)
        return;
    }
    targetGroups = IntMaps.wrapMapView(new WeakHashMap());
    graph.setAttribute(LayoutKeys.TARGET_GROUP_KEY, targetGroups);
  }

  /**
   * Detaches both attributes, removes the maps from the graph and nulls the fields; the next run's
   * initGroupMaps then creates new, empty maps.
   */
  private void clearGroupMaps() {
    graph = getGraph();

    if (graph.getAttribute(LayoutKeys.SOURCE_GROUP_KEY) != null) {
      graph.removeAttribute(LayoutKeys.SOURCE_GROUP_KEY);
    }
    if (graph.getAttribute(LayoutKeys.TARGET_GROUP_KEY) != null) {
      graph.removeAttribute(LayoutKeys.TARGET_GROUP_KEY);
    }

    if (sourceGroups != null) {
      graph.remove(sourceGroups);
      sourceGroups = null;
    }
    if (targetGroups != null) {
      graph.remove(targetGroups);
      targetGroups = null;
    }
  }

  /**
   * Configures <code>sourceGroups</code> and <code>targetGroups</code>
   * from the sketched configuration such that selected arcs at the same
   * node with equal but non-zero sketched distances get put in the same
   * group.
   */
  private void assignSketchGroups(LayoutGraph graph, ArcIterator arcs) {
    boolean testMode = AbstractAlgorithm.testMode;

    // Flags the arcs delivered by the iterator; only these can take part in sketch grouping.
    CapacityMap selected = IntMaps.ofBooleanList(new boolean[graph
        .arcCount()]);
    while (arcs.hasNext()) {
      selected.set(arcs.current(), true);
      arcs.advance();
      if (testMode)
        break;
    }

    // Maps a sketched distance to the last chosen arc seen with it at the current node; it is
    // cleared before each side of each node.
    Map map = new HashMap();
    NodeIterator nodes = graph.nodes();
    boolean process = nodes.hasNext();
    while (process) {
      Node node = nodes.getFirst();

      map.clear();
      ArcIterator edges = node.newReverseCursor();
      boolean pending;
      sourceSide: {
        while (edges.hasNext()) {
          Arc arc = edges.current();
          Distance distance = graph.getSourcePoint(arc);

          pending = selected.getBool(arc);
          if (testMode)
            break sourceSide;

          // A zero distance never groups. When a second arc at the node has an equal distance,
          // both get the group Pair.of(node, distance); a third equal arc gets a new pair of the
          // same node and distance, written together with the arc before it.
          if (pending && !distance.equals(Distance.ZERO)) {
            Arc prevArc = (Arc) map.get(distance);
            if (prevArc != null) {
              Object group = Pair.of(node, distance);
              sourceGroups.set(prevArc, group);
              sourceGroups.set(arc, group);
            }
            map.put(distance, arc);
          }
          edges.advance();
        }

        map.clear();
        // The second side uses the edge cursor with target points and writes targetGroups.
        edges = node.newEdgeCursor();
        pending = edges.hasNext();
      }

      while (pending) {
        Arc arc = edges.current();
        Distance distance = graph.getTargetPoint(arc);

        process = selected.getBool(arc);
        if (testMode)
          break;

        if (process && !distance.equals(Distance.ZERO)) {
          Arc prevArc = (Arc) map.get(distance);
          if (prevArc != null) {
            Object group = Pair.of(node, distance);
            targetGroups.set(prevArc, group);
            targetGroups.set(arc, group);
          }
          map.put(distance, arc);
        }
        edges.advance();
        pending = edges.hasNext();
      }

      // After both sides of a node the next node is taken; process is reused here to hold whether
      // nodes remain.
      if (!pending) {
        nodes.advance();
        if (testMode)
          return;
        process = nodes.hasNext();
      }
    }
  }

  /**
   * Writes the same source and target values onto every arc from the iterator; a null value leaves
   * that end without a group.
   */
  private void setGroupEnds(LayoutGraph graph,
                            ArcIterator arcs,
                            CapacityMap sourceGroups,
                            Object source,
                            CapacityMap targetGroups,
                            Object target) {
    boolean testMode = AbstractAlgorithm.testMode;

    while (arcs.hasNext()) {
      Arc arc = arcs.current();
      sourceGroups.set(arc, source);
      targetGroups.set(arc, target);
      arcs.advance();
      if (testMode)
        break;
    }
  }
}
