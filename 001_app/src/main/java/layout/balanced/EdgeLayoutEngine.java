/*
 * Computes port positions, proxy nodes and vertical gaps for the edges of a layered drawing whose
 * nodes already sit in layers. A caller builds the engine on a graph, a per-node layer index map,
 * a node-to-edge map marking split nodes, a per-edge flag map and a route list, then calls the
 * public phase methods in turn. The constructor installs its own per-edge port-constraint maps
 * under the graph's constraint keys, and dispose puts the graph's own values back. layoutGraph
 * sorts each node's edges and spreads their ends over the four sides of the node through SideRing
 * lanes. It also replaces side-port edge ends with proxy nodes and records how much room each node
 * needs around it. performLayout then moves layers apart so those margins and the edge tracks fit,
 * reconnects proxied edges with extra bends and writes the bends into the edge paths, driving
 * EdgeRouter, SelfLoopRouter and, when layer attributes exist, CompoundLayout along the way.
 */
package layout.balanced;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.LayoutUtil;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.PortConstraint;
import app.layout2.routing.TrackAssigner;

/**
 * Holds the state of one layout run. Each map it creates from the graph is released in dispose, in
 * releaseBounds or at the end of initBounds. dispose sets graph to null, so it has to be the last
 * call made on an engine.
 */
class EdgeLayoutEngine {
   /**
    * Ring with zero bounds, used as the port ring and the router ring of any node that neither
    * router has registered, so the per-side loops in assignPositions can read lanes without
    * testing for null.
    */
   private static SideRing emptyBounds = new SideRing(0.0D, 0.0D, 0.0D, 0.0D);
   private LayoutGraph graph;
   /**
    * Layer index of each node, read with getInt by buildPaths to pick the node's Bundle; every
    * proxy created in assignPositions is given its owner's entry.
    */
   private IntMap nodeIds;
   /**
    * Maps a node to an edge. A non-null entry marks a split node: assignPositions builds no
    * SideRing for it, and mergeLabels copies constraints from that edge onto edges touching the
    * node.
    */
   private IntMap opposingEdges;
   /**
    * Per-edge boolean; when true, buildPaths stores the edge's source layer attribute as its
    * target layer id and its target attribute as its source id.
    */
   private CapacityMap edgeFlags;
   /**
    * This map and the next three arrive through assignLabels and are only handed on to the
    * compound layout and the edge router; dispose drops the references without releasing them.
    */
   private IntMap sourcePorts;
   private Attributes targetPorts;
   private CapacityMap sourceBends;
   private Attributes targetBends;
   /**
    * When true, the edges joining a group node to plain nodes are added to the TrackAssigner under
    * one new group object per node instead of as separate segments.
    */
   private boolean sharedJoin = true;
   /**
    * Set when the graph has a source or target port-constraint attribute; it gates the work done
    * in resetEdgeEnds, refreshEdges and mergeLabels.
    */
   private boolean hasLabels;
   /**
    * Set when the graph has a source or target layer attribute; only then are the CompoundLayout
    * and the two layer id maps created.
    */
   private boolean hasPorts;
   /**
    * One SegmentInfo per layer in layer order, filled by assignPositions; initBounds reads it and
    * removes from it the group layers it places inside a gap.
    */
   private EdgeList workList;
   /**
    * In compact mode initBounds packs the edges between two plain layers onto assigned tracks and
    * adds no vertical end bends; otherwise each such gap grows by a fixed minimum.
    */
   private boolean compact = false;
   /**
    * Track pitch: the distance between neighbouring edge tracks and the unit used by initBounds
    * and the lane minima; setSpacing also passes it to both routers.
    */
   private double spacing = 20.0D;
   /**
    * Fraction of a gap left free at each end of a side by gapFor; at 0.5 the margin at each end is
    * half a gap.
    */
   private double spacingFactor = 0.5D;
   private EdgeRouter router;
   private SelfLoopRouter portRouter;
   private CompoundLayout compound;
   /**
    * Per-node room needed beyond side 3, published on the graph under LEADING_SPACE_KEY from
    * computeLayout until releaseBounds.
    */
   private IntMap xPositions;
   /**
    * Per-node room needed beyond side 1, published on the graph under TRAILING_SPACE_KEY for the
    * same span.
    */
   private IntMap yPositions;
   /**
    * Per-node room needed above the box on side 0; initBounds subtracts it from the box's y when
    * finding a layer's top.
    */
   private IntMap leftSlack;
   /**
    * Per-node room needed below the box on side 2; initBounds adds it to the box's bottom when
    * finding a layer's bottom.
    */
   private IntMap rightSlack;
   /**
    * Maps each proxy node to the real node whose edge end it carries. A non-null entry is how
    * assignPositions and initBounds recognise proxies and skip them.
    */
   private IntMap edgeEndpoints;
   /**
    * The graph's own constraint attributes, kept aside while this engine's copies sit under the
    * same keys; restoreLabels puts them back, and refreshEdges reads them when swapping ends.
    */
   private Attributes savedSourceLabels;
   private Attributes savedTargetLabels;
   /**
    * Working copies of each edge's source and target constraints. They are null when neither
    * constraint nor layer attributes exist, and then sourceLabelOf and targetLabelOf return fixed
    * defaults.
    */
   private CapacityMap sourceLabels;
   private CapacityMap targetLabels;
   /**
    * Edge to list of extra bends. It is created at the start of initBounds, filled through
    * pointsOf, appended to each edge's path at the end of that method and then set back to null.
    */
   private Map pendingSegments;
   private Attributes leftBounds;
   private Attributes rightBounds;
   /**
    * Per-edge layer ids filled by buildPaths; the compound layout receives these maps when it is
    * constructed.
    */
   private CapacityMap sourceLayerIds;
   private CapacityMap targetLayerIds;
   /**
    * Node kind map from NodeTypes. Proxies are marked PROXY_NODE here, and initBounds classifies
    * each layer from it through NodeTypes.layerType.
    */
   private IntMap nodeSizes;
   /**
    * Node to its SideRing, filled by assignPositions for real nodes that are not split and read
    * again in the second pass of initBounds, which then releases the map.
    */
   private IntMap nodeSegments;
   /**
    * Source offsets of edges whose source end was moved onto a proxy, saved before being zeroed;
    * the reattach methods put the offset back when that end is fixed.
    */
   private CapacityMap trackedSources;
   /**
    * Target offsets saved the same way for edges whose target end was moved onto a proxy.
    */
   private CapacityMap trackedTargets;
   private EdgeList routeList;
   /**
    * When true, an edge end with no constraint or no side gets a side chosen from the sides of the
    * neighbouring ends in its list.
    */
   private boolean strict = false;
   private boolean updatesEnabled = true;
   /**
    * Returned by sourceLabelOf for every edge when no source label map exists.
    */
   private static final PortConstraint defaultLabelTwo = PortConstraint.of((byte)2);
   /**
    * Returned by targetLabelOf for every edge when no target label map exists.
    */
   private static final PortConstraint defaultLabelOne = PortConstraint.of((byte)1);
   /**
    * Clearance around nodes; feeds the lane minima and layer padding, and setNodeSpacing also
    * passes it to the edge router and the port router.
    */
   private double nodeSpacing;
   /**
    * Spacing between edges, read only by initBounds for the minimum gap between two layers.
    */
   private double edgeSpacing;

   /**
    * The label maps are set up before the compound layout and the router are built, because both
    * receive sourceLabels and targetLabels here; when neither attribute kind exists they receive
    * null.
    */
   public EdgeLayoutEngine(LayoutGraph graph, IntMap nodeIds, IntMap opposingEdges, CapacityMap edgeFlags, EdgeList routeList) {
      this.graph = graph;
      this.routeList = routeList;
      this.nodeIds = nodeIds;
      this.opposingEdges = opposingEdges;
      this.edgeFlags = edgeFlags;
      this.nodeSizes = NodeTypes.createTypeMap(graph);
      this.hasLabels = graph.getProperty(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY) != null || graph.getProperty(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY) != null;
      this.hasPorts = graph.getProperty(LayoutKeys.SOURCE_LAYER_KEY) != null || graph.getProperty(LayoutKeys.TARGET_LAYER_KEY) != null;
      // Layer attributes alone are enough to build the label maps, so the compound layout created
      // below never receives null maps.
      if (this.hasLabels || this.hasPorts) {
         this.initLabels();
      }

      if (this.hasPorts) {
         this.sourceLayerIds = graph.createCapacityMap();
         this.targetLayerIds = graph.createCapacityMap();
         this.compound = new CompoundLayout(graph, nodeIds, routeList, opposingEdges, this.sourceLayerIds, this.targetLayerIds, this.sourceLabels, this.targetLabels);
      }

      // The router is built on every path, so the setters that call it directly rely on it until
      // dispose.
      this.router = new EdgeRouter(graph, this.nodeSizes, nodeIds, routeList, opposingEdges, edgeFlags, this.sourceLabels, this.targetLabels);
      this.router.setUpdatesEnabled(this.updatesEnabled);
      this.portRouter = new SelfLoopRouter(graph);
   }

   /**
    * Read only in assignPositions, so it has to be set before layoutGraph to take effect.
    */
   public void setStrict(boolean strict) {
      this.strict = strict;
   }

   /**
    * Stored here and forwarded at once; the router also got the initial value when it was built.
    */
   public void setUpdatesEnabled(boolean updatesEnabled) {
      this.updatesEnabled = updatesEnabled;
      this.router.setUpdatesEnabled(updatesEnabled);
   }

   /**
    * Stores the four maps and gives the same instances to the compound layout, when one exists,
    * and to the router; the engine itself does not read them.
    */
   public void assignLabels(IntMap sourcePorts, Attributes targetPorts, CapacityMap sourceBends, Attributes targetBends) {
      this.sourcePorts = sourcePorts;
      this.sourceBends = sourceBends;
      this.targetPorts = targetPorts;
      this.targetBends = targetBends;
      if (this.compound != null) {
         this.compound.setup(sourcePorts, targetPorts, sourceBends, targetBends);
      }

      if (this.router != null) {
         this.router.setup(sourcePorts, targetPorts, sourceBends, targetBends);
      }

   }

   /**
    * gapFor reads the factor at each call, so a new value takes effect in the next
    * assignPositions.
    */
   public void setSpacingFactor(double spacingFactor) {
      this.spacingFactor = spacingFactor;
   }

   /**
    * Also passed to both routers, which must still exist, so this cannot follow dispose.
    */
   public void setSpacing(double spacing) {
      this.spacing = spacing;
      this.router.setSpacing(spacing);
      this.portRouter.setSpacing(spacing);
   }

   public double getSpacing() {
      return this.spacing;
   }

   /**
    * Read in initBounds for the gaps between plain layers and for the vertical end bends.
    */
   public void setCompact(boolean compact) {
      this.compact = compact;
   }

   public boolean getCompact() {
      return this.compact;
   }

   /**
    * With constraint attributes present, resets every edge end whose constraint is missing or not
    * strong to a zero offset, so only fixed ends keep their position, and returns without clearing
    * bends. Without such attributes it clears all bends through LayoutUtil.clearBends. In both
    * cases the port router commits before the method returns.
    */
   public void resetEdgeEnds() {
      // stop is read once from ChildRequest.guard, here and in the other loops of this class; each
      // loop runs to its normal end while it is zero.
      int stop = ChildRequest.guard;
      if (this.hasLabels) {
         ArcIterator edges = this.graph.arcIterator();

         do {
            if (!edges.hasNext()) {
               this.portRouter.commit();
               return;
            }

            Arc edge = edges.getNode();
            PortConstraint label = this.sourceLabelOf(edge);
            if (stop != 0) {
               return;
            }

            // A missing constraint counts as free, so that end is reset as well.
            if (label == null || !label.isStrong()) {
               this.graph.setEdgeSourcePoint(edge, Distance.ZERO);
            }

            label = this.targetLabelOf(edge);
            if (label == null || !label.isStrong()) {
               this.graph.setEdgeTargetPoint(edge, Distance.ZERO);
            }

            edges.advance();
         } while (stop == 0);
      }

      LayoutUtil.clearBends(this.graph);
      this.portRouter.commit();
   }

   /**
    * For each edge in reversedEdges, swaps the stored source and target points and sets each end's
    * constraint copy from the saved value of the opposite end. layerCount is returned unchanged,
    * and router.restore runs whether or not constraint attributes exist.
    */
   public int refreshEdges(int layerCount, NodeList reversedEdges) {
      int stop = ChildRequest.guard;
      if (this.hasLabels) {
         Slot slot = reversedEdges.firstSlot();

         do {
            if (slot == null) {
               break;
            }

            Arc edge = (Arc)slot.getValue();
            // The point swap toggles, so two calls on the same edge undo each other; the labels
            // below are not toggled but reloaded from the saved maps each time.
            Distance temp = this.graph.getEdgeSourcePoint(edge);
            this.graph.setEdgeSourcePoint(edge, this.graph.getEdgeTargetPoint(edge));
            this.graph.setEdgeTargetPoint(edge, temp);
            if (stop != 0) {
               this.router.restore();
               return layerCount;
            }

            // Copies are written only when both working maps exist; an absent saved map leaves
            // that end null, which callers treat as a free end.
            if (this.sourceLabels != null && this.targetLabels != null) {
               this.sourceLabels.set(edge, this.savedTargetLabels != null ? this.savedTargetLabels.get(edge) : null);
               this.targetLabels.set(edge, this.savedSourceLabels != null ? this.savedSourceLabels.get(edge) : null);
            }

            slot = slot.succ();
         } while (stop == 0);
      }

      this.router.restore();
      return layerCount;
   }

   /**
    * Runs buildPaths only when layer attributes made a compound layout; otherwise the count passes
    * through unchanged.
    */
   public int applyCompound(int layerCount) {
      if (this.compound != null) {
         layerCount = this.buildPaths(layerCount);
      }

      return layerCount;
   }

   /**
    * Merges constraints across split nodes; the count is not used and is returned as given.
    */
   public int prepareNodes(int layerCount) {
      this.mergeLabels();
      return layerCount;
   }

   public int routeEdges(int layerCount) {
      return this.router.routeEdges(layerCount);
   }

   /**
    * The layers are wrapped in an EdgeList for the router to lay out; then the port router applies
    * its routes, assigns arcs and commits, in that order. The array returned is rebuilt from that
    * list.
    */
   public Bundle[] layoutPaths(Bundle[] layers) {
      EdgeList list = new EdgeList(layers);
      this.router.layoutEdges(list);
      this.portRouter.applyRoutes();
      this.portRouter.assignArcs();
      this.portRouter.commit();
      return (Bundle[])list.toArray(new Bundle[list.size()]);
   }

   /**
    * mergeLabels runs before the router collects edges so that the router sees merged constraints,
    * and computeLayout must create the clearance maps before assignPositions fills them through
    * routeTopSide.
    */
   public Bundle[] layoutGraph(Bundle[] layers) {
      EdgeList list = new EdgeList(layers);
      this.mergeLabels();
      this.router.collectEdges(list);
      if (this.compound != null) {
         this.compound.addRoutes(list);
      }

      this.computeLayout();
      this.assignPositions(list);
      return (Bundle[])list.toArray(new Bundle[list.size()]);
   }

   public Bundle[] identityPaths(Bundle[] layers) {
      return layers;
   }

   /**
    * initBounds reads the clearance maps and the work list built by layoutGraph, so releaseBounds
    * has to follow it; the layers argument is not read.
    */
   public void performLayout(Bundle[] layers) {
      this.initBounds();
      this.releaseBounds();
   }

   public void reset() {
   }

   /**
    * Asks the compound layout to lay out again only when one exists and reports itself active.
    */
   public void finishCompound() {
      if (this.compound != null && this.compound.isActive()) {
         this.compound.relayout();
      }

   }

   /**
    * Releases the routers, the compound layout and the maps this engine created, restores the
    * graph's own constraint attributes and drops every reference.
    */
   public void dispose() {
      if (this.router != null) {
         this.router.dispose();
         this.router = null;
      }

      if (this.portRouter != null) {
         this.portRouter.release();
         this.portRouter = null;
      }

      if (this.compound != null) {
         this.compound.dispose();
         // The layer id maps are created together with the compound layout, so they are released
         // inside the same check.
         this.graph.releaseMap(this.sourceLayerIds);
         this.graph.releaseMap(this.targetLayerIds);
         this.targetLayerIds = null;
         this.sourceLayerIds = null;
         this.compound = null;
      }

      // edgeEndpoints outlives initBounds and is released only here.
      if (this.edgeEndpoints != null) {
         this.graph.releaseMap(this.edgeEndpoints);
         this.edgeEndpoints = null;
      }

      // restoreLabels uses graph, so it must run before graph is set to null.
      this.restoreLabels();
      this.nodeIds = null;
      this.routeList = null;
      this.nodeSegments = null;
      this.edgeEndpoints = null;
      this.trackedSources = null;
      this.trackedTargets = null;
      this.workList = null;
      this.graph = null;
      this.nodeSizes = null;
      this.sourceBends = null;
      this.targetBends = null;
      this.sourcePorts = null;
      this.targetPorts = null;
   }

   /**
    * Fills the per-edge layer id maps from the graph's layer attributes, groups the nodes into one
    * Bundle per layer index and lets the compound layout arrange them. Returns the number of
    * layers the compound layout leaves in the list.
    */
   private int buildPaths(int layerCount) {
      int stop = ChildRequest.guard;
      Attributes sourceLayers = this.graph.getProperty(LayoutKeys.SOURCE_LAYER_KEY);
      Attributes targetLayers = this.graph.getProperty(LayoutKeys.TARGET_LAYER_KEY);
      ArcIterator edges = this.graph.arcIterator();

      int size;
      while (true) {
         if (edges.hasNext()) {
            Arc edge = edges.getNode();
            // size holds the edge's flag as 0 or 1 during the edge loop and is reused for the
            // layer count afterwards.
            size = this.edgeFlags.getBool(edge) ? 1 : 0;
            if (stop != 0) {
               break;
            }

            assigned: {
               // reversed edges swap their source and target layer ids
               if (size != 0) {
                  if (sourceLayers != null) {
                     this.targetLayerIds.set(edge, sourceLayers.get(edge));
                  }

                  if (targetLayers == null) {
                     break assigned;
                  }

                  // A flagged edge gets only the swapped pair and skips the straight copy below.
                  this.sourceLayerIds.set(edge, targetLayers.get(edge));
                  if (stop == 0) {
                     break assigned;
                  }
               }

               // An unflagged edge copies each attribute to its own end; a missing attribute
               // leaves that map untouched.
               if (sourceLayers != null) {
                  this.sourceLayerIds.set(edge, sourceLayers.get(edge));
               }

               if (targetLayers != null) {
                  this.targetLayerIds.set(edge, targetLayers.get(edge));
               }
            }

            edges.advance();
            if (stop == 0) {
               continue;
            }
         }

         // After the loop size becomes the layer count; nodeIds must map every node into
         // 0..layerCount-1, or the add below throws ArrayIndexOutOfBoundsException.
         size = layerCount;
         break;
      }

      Bundle[] layers = new Bundle[size];
      // The Bundles are created back to front; each index gets its own empty Bundle.
      int index = layers.length - 1;

      while (index >= 0) {
         layers[index] = new Bundle();
         index--;
         if (stop != 0) {
            break;
         }
      }

      NodeIterator nodes = this.graph.nodeIterator();

      while (true) {
         if (nodes.hasNext()) {
            Node node = nodes.getFirst();
            // Nodes keep the graph's iteration order within their Bundle.
            layers[this.nodeIds.getInt(node)].add(node);
            nodes.advance();
            if (stop != 0) {
               break;
            }

            if (stop == 0) {
               continue;
            }
         }

         if (this.compound != null) {
            EdgeList list = new EdgeList(layers);
            // arrangeRoutes works on the list, and the size is read from it afterwards rather than
            // from the array.
            this.compound.arrangeRoutes(list);
            return list.size();
         }
         break;
      }

      return layers.length;
   }

   /**
    * Creates the working maps if needed, keeps the graph's current attribute values aside and
    * installs the working maps under the same keys, then copies each edge's constraints into them.
    * Code that reads those attributes from the graph during the run sees the copies, which
    * refreshEdges and mergeLabels change.
    */
   private void initLabels() {
      int stop = ChildRequest.guard;
      if (this.sourceLabels == null) {
         this.sourceLabels = this.graph.createCapacityMap();
      }

      if (this.targetLabels == null) {
         this.targetLabels = this.graph.createCapacityMap();
      }

      this.savedSourceLabels = this.graph.getProperty(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);
      this.savedTargetLabels = this.graph.getProperty(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);
      this.graph.setAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, this.sourceLabels);
      this.graph.setAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, this.targetLabels);
      // When the graph had no constraint maps of its own, the copies get no entries and every edge
      // reads as free.
      if (this.savedSourceLabels != null || this.savedTargetLabels != null) {
         ArcIterator edges = this.graph.arcIterator();

         do {
            if (!edges.hasNext()) {
               return;
            }

            Arc edge = edges.getNode();
            if (this.savedSourceLabels != null) {
               this.sourceLabels.set(edge, this.savedSourceLabels.get(edge));
            }

            if (this.savedTargetLabels != null) {
               this.targetLabels.set(edge, this.savedTargetLabels.get(edge));
            }

            edges.advance();
         } while (stop == 0);
      }

   }

   /**
    * Package-level access to the working maps; both are null when neither constraint nor layer
    * attributes exist.
    */
   CapacityMap getSourceLabels() {
      return this.sourceLabels;
   }

   CapacityMap getTargetLabels() {
      return this.targetLabels;
   }

   /**
    * Removes the working maps from both keys before restoring any saved value, so a key with
    * nothing saved ends up absent instead of pointing at a map that is released just below.
    */
   private void restoreLabels() {
      this.graph.removeAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);
      if (this.savedSourceLabels != null) {
         this.graph.setAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, this.savedSourceLabels);
         this.savedSourceLabels = null;
      }

      this.graph.removeAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);
      if (this.savedTargetLabels != null) {
         this.graph.setAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, this.savedTargetLabels);
         this.savedTargetLabels = null;
      }

      if (this.sourceLabels != null) {
         this.graph.releaseMap(this.sourceLabels);
         this.sourceLabels = null;
      }

      if (this.targetLabels != null) {
         this.graph.releaseMap(this.targetLabels);
         this.targetLabels = null;
      }

   }

   /**
    * For each edge with exactly one end at a split node, fills a missing constraint on the edge
    * from the edge stored for that split node. Example: for edge a to b where a is split and b is
    * not, a null target constraint on that edge takes the target constraint of opposingEdges(a).
    * Edges that already have that constraint, or whose ends are both or neither split, are left
    * alone.
    */
   private void mergeLabels() {
      int stop = ChildRequest.guard;
      // hasLabels is false also when only layer attributes exist; then nothing is merged even
      // though the maps exist.
      if (!this.hasLabels) {
         return;
      }

      ArcIterator edges = this.graph.arcIterator();

      while (edges.hasNext()) {
         Arc edge = edges.getNode();
         boolean sourceSplit = this.opposingEdges.get(edge.getSource()) != null;
         boolean targetSplit = this.opposingEdges.get(edge.getTarget()) != null;
         merged: {
            if (sourceSplit && !targetSplit) {
               Arc opposite = (Arc)this.opposingEdges.get(edge.getSource());
               if (this.targetLabels.get(edge) != null) {
                  break merged;
               }

               this.targetLabels.set(edge, this.targetLabels.get(opposite));
               if (stop == 0) {
                  break merged;
               }
            }

            if (!sourceSplit && targetSplit) {
               Arc opposite = (Arc)this.opposingEdges.get(edge.getTarget());
               if (this.sourceLabels.get(edge) == null) {
                  this.sourceLabels.set(edge, this.sourceLabels.get(opposite));
               }
            }
         }

         edges.advance();
         if (stop != 0) {
            break;
         }
      }

   }

   /**
    * Prepares every layer for vertical spacing. It numbers the nodes by position, then for each
    * real node that is not split it sorts the edges, moves free edges to low-crossing slots, files
    * the edge ends into the lanes of a new SideRing by constraint and lays those lanes along the
    * four sides. It stores the node's clearances through routeTopSide and replaces the ends of
    * side-port edges with proxy nodes beside it in the same layer. workList, nodeSegments,
    * edgeEndpoints and the tracked point maps are left for initBounds.
    */
   private void assignPositions(EdgeList layers) {
      int stop = ChildRequest.guard;
      // edgeEndpoints is released in dispose; the other three maps are released at the end of
      // initBounds.
      this.edgeEndpoints = this.graph.createIntMap();
      this.nodeSegments = this.graph.createIntMap();
      this.trackedSources = this.graph.createCapacityMap();
      this.trackedTargets = this.graph.createCapacityMap();
      // Per-node lists of the edges that get proxies: leadingEdges for ends on sides 0, 2 and 3,
      // trailingEdges for side 1. Both are cleared before each node.
      NodeList leadingEdges = new NodeList();
      NodeList trailingEdges = new NodeList();
      this.workList = new EdgeList();
      // Position of each node within its layer, kept as a double so proxies can take values
      // between two neighbours' integers; released at the end.
      IntMap order = this.graph.createIntMap();
      Slot layerSlot = layers.firstSlot();

      // number the nodes of every layer in their current order
      numbering:
      while (layerSlot != null) {
         Bundle layer = (Bundle)layerSlot.getValue();
         // Counting restarts at 0 for each layer, so these values are only compared between nodes
         // of one layer.
         int index = 0;
         Slot nodeSlot = layer.firstSlot();

         while (true) {
            if (nodeSlot != null) {
               order.setDouble(nodeSlot.getValue(), (double)index);
               nodeSlot = nodeSlot.succ();
               index++;
               if (stop == 0) {
                  if (stop == 0) {
                     continue;
                  }

                  layerSlot = layerSlot.succ();
               }
            } else {
               layerSlot = layerSlot.succ();
            }

            if (stop != 0) {
               break;
            }

            continue numbering;
         }

         break;
      }

      // Comparators over the order map; the byte argument picks a variant inside
      // OppositeRankComparator. outOrder and inOrder also drive the crossing balance below, while
      // the combined ones sort each node's edge lists.
      Comparator outOrder = new OppositeRankComparator(order, (byte)0);
      Comparator inOrder = new OppositeRankComparator(order, (byte)1);
      LeftComparator outEdgeOrder = new LeftComparator(this, outOrder, new OppositeRankComparator(order, (byte)3));
      PrioritizedComparator inEdgeOrder = new PrioritizedComparator(this, inOrder, new OppositeRankComparator(order, (byte)4));
      int layerIndex = 0;
      Slot layerCell = layers.firstSlot();

      layerLoop:
      while (layerCell != null) {
         Object current = layerCell.getValue();

         restart:
         while (true) {
            Bundle bundle = (Bundle)current;
            // The SegmentInfo is added before the layer's nodes are handled, so workList keeps
            // layer order.
            SegmentInfo segment = new SegmentInfo(bundle);
            this.workList.add(segment);

            nodes:
            while (stop == 0) {
               Slot nodeCell = bundle.firstSlot();

               while (nodeCell != null) {
                  Node node = (Node)nodeCell.getValue();
                  // Proxies, including those just inserted beside the previous node, have an
                  // endpoint entry and are skipped.
                  current = this.edgeEndpoints.get(node);
                  if (stop != 0) {
                     continue restart;
                  }

                  if (current == null) {
                     NodeLayout box = this.graph.nodeBoxOf(node);
                     // maxHeight covers split nodes as well, since it is taken before the split
                     // test.
                     segment.maxHeight = Math.max(segment.maxHeight, box.getHeight());
                     // Split nodes get no SideRing; initBounds later gives their edges plain
                     // vertical end bends instead of lane-based ones.
                     if (this.opposingEdges.get(node) == null) {
                        SideRing ring = new SideRing(box);
                        this.nodeSegments.set(node, ring);
                        // The lists are sorted before free edges are moved and before the lanes
                        // are filled, so lane order follows this sort.
                        node.sortOut(outEdgeOrder);
                        node.sortIn(inEdgeOrder);
                        // limit is the in-edge count above which reordering is tried; with a
                        // single in-edge there is nothing to move.
                        int inCount = node.getInDegree();
                        int limit = 1;
                        double nodeOrder;
                        SideRing routerRing;
                        int routed;
                        double[] extents;

                        sides:
                        while (true) {
                           int outCount;
                           inSorting: {
                              if (inCount > limit) {
                                 // move free in-edges behind the fixed ones, keeping the crossing count low
                                 Arc lastIn = node.getLastIn();
                                 PortConstraint lastLabel = this.targetLabelOf(lastIn);
                                 Arc firstIn = node.getFirstIn();
                                 PortConstraint firstLabel = this.targetLabelOf(firstIn);
                                 // Reordering only applies when the last in-edge is free and the
                                 // first is fixed. lastIn then walks back to the first free edge
                                 // after the nearest fixed one, the start of the trailing run of
                                 // free edges.
                                 if ((lastLabel == null || !lastLabel.isStrong()) && firstLabel != null && firstLabel.isStrong()) {
                                    Arc previous = lastIn.getPrevIn();

                                    while (previous != null) {
                                       PortConstraint priorLabel = this.targetLabelOf(previous);
                                       current = priorLabel;
                                       if (stop != 0) {
                                          continue restart;
                                       }

                                       if (current != null && priorLabel.isStrong()) {
                                          break;
                                       }

                                       lastIn = previous;
                                       previous = previous.getPrevIn();
                                       if (stop != 0) {
                                          break;
                                       }
                                    }

                                    // Each edge of that run is moved in turn. balance is the
                                    // change in crossings with the edges scanned so far if the
                                    // edge were placed after them: an edge ranked before it saves
                                    // one, an edge ranked after adds one. The first position with
                                    // the lowest balance wins, so ties keep it further forward.
                                    // Example: ranks before, after, before, before give balances
                                    // -1, 0, -1, -2, so it goes after the fourth edge.
                                    while (lastIn != null) {
                                       int balance = 0;
                                       Arc insertAt = firstIn;
                                       int lowest = 0;
                                       current = firstIn;
                                       if (stop != 0) {
                                          continue restart;
                                       }

                                       Object other = current;

                                       while (other != lastIn) {
                                          int compare = inOrder.compare(other, lastIn);
                                          outCount = compare;
                                          if (stop != 0) {
                                             break inSorting;
                                          }

                                          step: {
                                             if (outCount < 0) {
                                                if (--balance >= lowest) {
                                                   break step;
                                                }

                                                lowest = balance;
                                                insertAt = ((Arc)other).getNextIn();
                                                if (stop == 0) {
                                                   break step;
                                                }
                                             }

                                             if (compare > 0) {
                                                balance++;
                                             }
                                          }

                                          other = ((Arc)other).getNextIn();
                                          if (stop != 0) {
                                             break;
                                          }
                                       }

                                       Arc moved = lastIn;
                                       // lastIn moves to its successor before the move, so the
                                       // next run member is taken from the list as it stood.
                                       lastIn = lastIn.getNextIn();
                                       if (insertAt != moved) {
                                          // The source side is given the edge's own predecessor,
                                          // so only its position in this node's in-list changes,
                                          // to insertAt.
                                          this.graph.rerouteEdge(moved, moved.getSource(), moved.getPrevOut(), 0, node, insertAt, 1);
                                          if (stop != 0) {
                                             break;
                                          }
                                       }
                                    }
                                 }
                              }

                              // outCount also receives comparison results during the in-edge pass;
                              // here it becomes the real out-degree.
                              outCount = node.getOutDegree();
                           }

                           if (outCount > 1) {
                              // same reordering for the out-edges
                              Arc lastOut = node.getLastOut();
                              PortConstraint lastLabel = this.sourceLabelOf(lastOut);
                              Arc firstOut = node.getFirstOut();
                              PortConstraint firstLabel = this.sourceLabelOf(firstOut);
                              // Same rule as for in-edges: only a free last edge behind a fixed
                              // first edge starts the pass, and edges are ranked with outOrder.
                              if ((lastLabel == null || !lastLabel.isStrong()) && firstLabel != null && firstLabel.isStrong()) {
                                 Arc previous = lastOut.getPrevOut();

                                 while (previous != null) {
                                    PortConstraint priorLabel = this.sourceLabelOf(previous);
                                    current = priorLabel;
                                    if (stop != 0) {
                                       continue restart;
                                    }

                                    if (current != null && priorLabel.isStrong()) {
                                       break;
                                    }

                                    lastOut = previous;
                                    previous = previous.getPrevOut();
                                    if (stop != 0) {
                                       break;
                                    }
                                 }

                                 while (lastOut != null) {
                                    int balance = 0;
                                    Arc insertAt = firstOut;
                                    int lowest = 0;
                                    current = firstOut;
                                    if (stop != 0) {
                                       continue restart;
                                    }

                                    Object other = current;

                                    while (other != lastOut) {
                                       int compare = outOrder.compare(other, lastOut);
                                       if (stop != 0) {
                                          continue nodes;
                                       }

                                       step: {
                                          if (compare < 0) {
                                             if (--balance >= lowest) {
                                                break step;
                                             }

                                             lowest = balance;
                                             insertAt = ((Arc)other).getNextOut();
                                             if (stop == 0) {
                                                break step;
                                             }
                                          }

                                          if (compare > 0) {
                                             balance++;
                                          }
                                       }

                                       other = ((Arc)other).getNextOut();
                                       if (stop != 0) {
                                          break;
                                       }
                                    }

                                    Arc moved = lastOut;
                                    lastOut = lastOut.getNextOut();
                                    if (insertAt != moved) {
                                       // Mirror of the in-edge move: the target side keeps the
                                       // edge's predecessor, and the edge is reinserted at
                                       // insertAt in this node's out-list.
                                       this.graph.rerouteEdge(moved, node, insertAt, 1, moved.getTarget(), moved.getPrevIn(), 0);
                                       if (stop != 0) {
                                          break;
                                       }
                                    }
                                 }
                              }
                           }

                           leadingEdges.clear();
                           trailingEdges.clear();
                           // The node's position before any proxies exist; the proxies' order
                           // values are computed from it.
                           nodeOrder = order.getDouble(node);
                           PortConstraint previousLabel = null;
                           Arc edge = node.getFirstOut();

                           while (edge != null) {
                              PortConstraint label = this.sourceLabelOf(edge);
                              boolean strict = this.strict;
                              if (stop != 0) {
                                 continue nodes;
                              }

                              if (strict && (label == null || label.getSide() == 0)) {
                                 // a free port takes a side between the sides of its neighbours
                                 int before = ((previousLabel != null ? SelfLoopRouter.mapSide(previousLabel.getSide(), 2) : 2) + 3) % 4;
                                 PortConstraint nextLabel = null;
                                 Arc next = edge.getNextOut();

                                 // Looks ahead along the out-list for the nearest following end
                                 // with any constraint; after is derived from its side the same
                                 // way, with default 1 when none follows.
                                 choose:
                                 while (true) {
                                    PortConstraint found;
                                    if (next != null) {
                                       found = nextLabel;
                                       if (stop == 0) {
                                          if (found == null) {
                                             nextLabel = this.sourceLabelOf(next);
                                             next = next.getNextOut();
                                             if (stop == 0) {
                                                continue;
                                             }
                                          }

                                          found = nextLabel;
                                       }
                                    } else {
                                       found = nextLabel;
                                    }

                                    int after = ((found != null ? SelfLoopRouter.mapSide(nextLabel.getSide(), 1) : 1) + 3) % 4;
                                    int side;
                                    pick: {
                                       // Chooses between the neighbours: side 1 when before is at
                                       // least 1 and after at most 1, else the smaller when both
                                       // exceed 1, else the larger. Example: before 3 and after 2
                                       // give 2; before 0 and after 3 give 3.
                                       if (before >= 1 && after <= 1) {
                                          side = 1;
                                          if (stop == 0) {
                                             break pick;
                                          }
                                       }

                                       if (before > 1 && after > 1) {
                                          side = Math.min(before, after);
                                          if (stop != 0) {
                                             side = Math.max(before, after);
                                          }
                                       } else {
                                          side = Math.max(before, after);
                                       }
                                    }

                                    caseThree: {
                                       caseOther: {
                                          // The side index becomes a constraint through
                                          // PortConstraint.of with one fixed code per index; index
                                          // 2 takes the default branch.
                                          switch (side) {
                                             case 0:
                                                label = PortConstraint.of((byte)4);
                                                if (stop != 0) {
                                                   break;
                                                }

                                                break choose;
                                             case 1:
                                                break;
                                             case 3:
                                                break caseThree;
                                             default:
                                                break caseOther;
                                          }

                                          label = PortConstraint.of((byte)2);
                                          if (stop == 0) {
                                             break;
                                          }
                                       }

                                       label = PortConstraint.of((byte)8);
                                       if (stop == 0) {
                                          break;
                                       }
                                    }

                                    label = PortConstraint.of((byte)1);
                                    break;
                                 }
                              }

                              // The chosen constraint becomes the previous neighbour for the next
                              // end, so each end in a run of free ends sees the side just picked
                              // for the one before it.
                              previousLabel = label;
                              classify: {
                                 // Out-ends go to the first lane whose test matches: free,
                                 // sideless or last to the middle of side 2; trailing to the end
                                 // of side 1; leading to the start of side 3; first to the start
                                 // of side 0. A constraint matching none of these joins no lane
                                 // and gets no proxy.
                                 if (label == null || label.getSide() == 0 || label.isLast()) {
                                    ring.sideMiddle(2).items.append(edge);
                                    if (stop == 0) {
                                       break classify;
                                    }
                                 }

                                 if (label.isTrailing()) {
                                    ring.sideEnd(1).items.add(edge);
                                    // Side 1 ends are queued for a proxy after the node, side 3
                                    // and side 0 ends for one before it.
                                    trailingEdges.append(edge);
                                    if (stop == 0) {
                                       break classify;
                                    }
                                 }

                                 if (label.isLeading()) {
                                    ring.sideStart(3).items.append(edge);
                                    leadingEdges.add(edge);
                                    if (stop == 0) {
                                       break classify;
                                    }
                                 }

                                 if (label.isFirst()) {
                                    ring.sideStart(0).items.append(edge);
                                    leadingEdges.add(edge);
                                 }
                              }

                              edge = edge.getNextOut();
                              if (stop != 0) {
                                 break;
                              }
                           }

                           // In-edges go through the same steps, reading targetLabelOf.
                           PortConstraint previousInLabel = null;
                           Arc inEdge = node.getFirstIn();

                           while (inEdge != null) {
                              PortConstraint label = this.targetLabelOf(inEdge);
                              boolean strict = this.strict;
                              if (stop != 0) {
                                 continue nodes;
                              }

                              if (strict && (label == null || label.getSide() == 0)) {
                                 // For in-ends the mapped side is turned by two steps modulo 4,
                                 // and the pick below prefers side 2 when before is at most 2 and
                                 // after at least 2.
                                 int before = ((previousInLabel != null ? SelfLoopRouter.mapSide(previousInLabel.getSide(), 2) : 2) + 2) % 4;
                                 PortConstraint nextLabel = null;
                                 Arc next = inEdge.getNextIn();

                                 choose:
                                 while (true) {
                                    PortConstraint found;
                                    if (next != null) {
                                       found = nextLabel;
                                       if (stop == 0) {
                                          if (found == null) {
                                             nextLabel = this.targetLabelOf(next);
                                             next = next.getNextIn();
                                             if (stop == 0) {
                                                continue;
                                             }
                                          }

                                          found = nextLabel;
                                       }
                                    } else {
                                       found = nextLabel;
                                    }

                                    int after = ((found != null ? SelfLoopRouter.mapSide(nextLabel.getSide(), 1) : 1) + 2) % 4;
                                    int side;
                                    pick: {
                                       // Example: before 1 and after 3 give 2; before 3 and after
                                       // 0 give the larger, 3.
                                       if (before <= 2 && after >= 2) {
                                          side = 2;
                                          if (stop == 0) {
                                             break pick;
                                          }
                                       }

                                       if (before > 2 && after > 2) {
                                          side = Math.min(before, after);
                                          if (stop != 0) {
                                             side = Math.max(before, after);
                                          }
                                       } else {
                                          side = Math.max(before, after);
                                       }
                                    }

                                    caseThree: {
                                       caseOther: {
                                          switch (side) {
                                             case 0:
                                                label = PortConstraint.of((byte)2);
                                                if (stop != 0) {
                                                   break;
                                                }

                                                break choose;
                                             case 1:
                                                break;
                                             case 3:
                                                break caseThree;
                                             default:
                                                break caseOther;
                                          }

                                          label = PortConstraint.of((byte)8);
                                          if (stop == 0) {
                                             break;
                                          }
                                       }

                                       label = PortConstraint.of((byte)1);
                                       if (stop == 0) {
                                          break;
                                       }
                                    }

                                    label = PortConstraint.of((byte)4);
                                    break;
                                 }
                              }

                              previousInLabel = label;
                              classify: {
                                 // In-ends: free, sideless or first to the middle of side 0;
                                 // trailing to the start of side 1; leading to the end of side 3;
                                 // last to the end of side 2.
                                 if (label == null || label.isFirst() || label.getSide() == 0) {
                                    ring.sideMiddle(0).items.add(inEdge);
                                    if (stop == 0) {
                                       break classify;
                                    }
                                 }

                                 if (label.isTrailing()) {
                                    ring.sideStart(1).items.add(inEdge);
                                    // Side 1 in-ends join trailingEdges; side 3 and side 2 in-ends
                                    // join leadingEdges.
                                    trailingEdges.append(inEdge);
                                    if (stop == 0) {
                                       break classify;
                                    }
                                 }

                                 if (label.isLeading()) {
                                    ring.sideEnd(3).items.append(inEdge);
                                    leadingEdges.add(inEdge);
                                    if (stop == 0) {
                                       break classify;
                                    }
                                 }

                                 if (label.isLast()) {
                                    ring.sideEnd(2).items.append(inEdge);
                                    leadingEdges.add(inEdge);
                                 }
                              }

                              inEdge = inEdge.getNextIn();
                              if (stop != 0) {
                                 break;
                              }
                           }

                           // Rings from the port router and the edge router exist only for nodes
                           // they registered; otherwise emptyBounds is used and the matching flag
                           // stays 0.
                           routerRing = emptyBounds;
                           SideRing portRing = emptyBounds;
                           int hasPortState;
                           if (this.portRouter.hasRing(node)) {
                              portRing = this.portRouter.ringOf(node);
                              hasPortState = 1;
                           } else {
                              hasPortState = 0;
                           }

                           if (this.router.hasEntry(node)) {
                              routerRing = this.router.getEntry(node);
                              // The entry is stored back as ScratchBuffers; the extent pass below
                              // reads its buffers through the same cast.
                              this.router.putEntry(node, (ScratchBuffers)routerRing);
                              routed = 1;
                              if (stop != 0) {
                                 routed = 0;
                              }
                           } else {
                              routed = 0;
                           }

                           double unit = this.getSpacing();
                           // First pass over the sides, from 3 down to 0, lays each side's lanes
                           // in a row along it.
                           int side = 3;
                           int sideCount;

                           while (true) {
                              if (side >= 0) {
                                 Lane portStart = portRing.sideStart(side);
                                 Lane portMiddle = portRing.sideMiddle(side);
                                 Lane routerStart = routerRing.sideStart(side);
                                 Lane nodeStart = ring.sideStart(side);
                                 Lane nodeMiddle = ring.sideMiddle(side);
                                 Lane routerMiddle = routerRing.sideMiddle(side);
                                 Lane routerEnd = routerRing.sideEnd(side);
                                 Lane nodeEnd = ring.sideEnd(side);
                                 Lane portEnd = portRing.sideEnd(side);
                                 // All nine lanes of the three rings share the side, so gap and
                                 // offset come from their total item count.
                                 int laneItems = portStart.items.size() + portMiddle.items.size() + nodeStart.items.size() + routerStart.items.size()
                                       + nodeMiddle.items.size() + routerMiddle.items.size() + routerEnd.items.size() + nodeEnd.items.size()
                                       + portEnd.items.size();
                                 double length = ring.sideLength(side);
                                 // Example: side length 100, 3 items and spacingFactor 0.5 give
                                 // gap 100 / 3, about 33.3, and offset 16.7, so the ends sit at
                                 // 16.7, 50 and 83.3 with half a gap at each end.
                                 double gap = this.gapFor(length, laneItems);
                                 double offset = this.centerOffset(length, laneItems, gap);
                                 nodeEnd.spacing = gap;
                                 nodeMiddle.spacing = gap;
                                 nodeStart.spacing = gap;
                                 sideCount = hasPortState;
                                 if (stop != 0) {
                                    break;
                                 }

                                 if (sideCount != 0) {
                                    portEnd.spacing = gap;
                                    portMiddle.spacing = gap;
                                    portStart.spacing = gap;
                                 }

                                 if (routed != 0) {
                                    routerEnd.spacing = gap;
                                    routerMiddle.spacing = gap;
                                    routerStart.spacing = gap;
                                 }

                                 // On odd sides, 1 and 3, the start and end lanes use the node
                                 // spacing less one track pitch, not below 0: nodeSpacing 30 and
                                 // unit 20 give 10, nodeSpacing 15 gives 0.
                                 if ((side & 1) == 1) {
                                    nodeStart.setMinimumAndGap(Math.max(this.nodeSpacing - unit, 0.0D), unit);
                                    nodeMiddle.setMinimumAndGap(0.0D, 0.0D);
                                    nodeEnd.setMinimumAndGap(Math.max(this.nodeSpacing - unit, 0.0D), unit);
                                    if (stop != 0) {
                                       nodeStart.setMinimumAndGap(this.nodeSpacing, unit);
                                       nodeMiddle.setMinimumAndGap(0.0D, 0.0D);
                                       nodeEnd.setMinimumAndGap(this.nodeSpacing, unit);
                                    }
                                 } else {
                                    nodeStart.setMinimumAndGap(this.nodeSpacing, unit);
                                    nodeMiddle.setMinimumAndGap(0.0D, 0.0D);
                                    nodeEnd.setMinimumAndGap(this.nodeSpacing, unit);
                                 }

                                 // Port lanes and the router's start and end lanes use the full
                                 // node spacing; the router's middle lane gets the reduced value
                                 // on odd sides.
                                 portStart.setMinimumAndGap(this.nodeSpacing, unit);
                                 portMiddle.setMinimumAndGap(this.nodeSpacing, 0.0D);
                                 portEnd.setMinimumAndGap(this.nodeSpacing, unit);
                                 routerStart.setMinimumAndGap(this.nodeSpacing, unit);
                                 if ((side & 1) == 1) {
                                    routerMiddle.setMinimumAndGap(Math.max(this.nodeSpacing - unit, 0.0D), 0.0D);
                                    if (stop != 0) {
                                       routerMiddle.setMinimumAndGap(this.nodeSpacing, 0.0D);
                                    }
                                 } else {
                                    routerMiddle.setMinimumAndGap(this.nodeSpacing, 0.0D);
                                 }

                                 routerEnd.setMinimumAndGap(this.nodeSpacing, unit);
                                 // Start row: from the centred offset, each lane begins where the
                                 // previous one ends, with the port lane first.
                                 double position = offset;
                                 if (hasPortState != 0) {
                                    portStart.setBaseAndStart(position, 0.0D);
                                    position = portStart.endPosition();
                                 }

                                 startRow: {
                                    // On odd sides the router's start lane precedes the node's,
                                    // and the node start lane's gap is set to 0 before it is
                                    // placed; on even sides the node's start lane comes first.
                                    if ((side & 1) == 1) {
                                       if (routed != 0) {
                                          routerStart.setBaseAndStart(position, 0.0D);
                                          position = routerStart.endPosition();
                                       }

                                       nodeStart.setMinimumAndGap(Math.max(this.nodeSpacing - unit, 0.0D), 0.0D);
                                       nodeStart.setBaseAndStart(position, 0.0D);
                                       position = nodeStart.endPosition();
                                       if (stop == 0) {
                                          break startRow;
                                       }
                                    }

                                    nodeStart.setBaseAndStart(position, 0.0D);
                                    position = nodeStart.endPosition();
                                    if (routed != 0) {
                                       routerStart.setBaseAndStart(position, 0.0D);
                                       position = routerStart.endPosition();
                                    }
                                 }

                                 // The middle row continues after the start row; the router's
                                 // middle lane begins where the node's middle lane ends.
                                 if (hasPortState != 0) {
                                    portMiddle.setBaseAndStart(position, 0.0D);
                                    position = portMiddle.endPosition();
                                 }

                                 nodeMiddle.setBaseAndStart(position, 0.0D);
                                 double middleEnd = nodeMiddle.endPosition();
                                 if (routed != 0) {
                                    routerMiddle.setBaseAndStart(middleEnd, 0.0D);
                                 }

                                 // The end row is laid separately, again from the offset, in the
                                 // same lane order as the start row.
                                 double endPosition = offset;
                                 if (hasPortState != 0) {
                                    portEnd.setBaseAndStart(endPosition, 0.0D);
                                    endPosition = portEnd.endPosition();
                                 }

                                 endRow: {
                                    if ((side & 1) == 1) {
                                       if (routed != 0) {
                                          routerEnd.setBaseAndStart(endPosition, 0.0D);
                                          endPosition = routerEnd.endPosition();
                                       }

                                       nodeEnd.setMinimumAndGap(Math.max(this.nodeSpacing - unit, 0.0D), 0.0D);
                                       nodeEnd.setBaseAndStart(endPosition, 0.0D);
                                       endPosition = nodeEnd.endPosition();
                                       if (stop == 0) {
                                          break endRow;
                                       }
                                    }

                                    nodeEnd.setBaseAndStart(endPosition, 0.0D);
                                    double nodeEndPosition = nodeEnd.endPosition();
                                    if (routed != 0) {
                                       routerEnd.setBaseAndStart(nodeEndPosition, 0.0D);
                                       routerEnd.endPosition();
                                    }
                                 }

                                 // The router lanes now hold positions, so their edge ends are
                                 // written before the node's middle lane spreads its free ends.
                                 if (routed != 0) {
                                    this.routeRowBounds(routerStart, node);
                                    this.routeRowBounds(routerMiddle, node);
                                    this.routeRowBounds(routerEnd, node);
                                 }

                                 this.distributeRow(nodeMiddle, node);
                                 side--;
                                 if (stop == 0) {
                                    continue;
                                 }
                              }

                              // sideCount is reused here to size extents with one entry per side.
                              sideCount = 4;
                              break;
                           }

                           extents = new double[sideCount];
                           // Without a port or router ring the extent pass is skipped, extents
                           // stay 0, and the clearances are taken from the node ring's own limits.
                           if (hasPortState == 0 && routed == 0) {
                              break;
                           }

                           if (hasPortState != 0) {
                              this.portRouter.rotateNode(node);
                           }

                           // Second pass over the sides computes how far each side's lanes reach
                           // outwards, starting the outer lanes where the inner ones end, and
                           // stores that reach in extents.
                           int laneSide = 3;

                           do {
                              if (laneSide < 0) {
                                 break;
                              }

                              Lane portStart = portRing.sideStart(laneSide);
                              Lane nodeStart = ring.sideStart(laneSide);
                              Lane routerStart = routerRing.sideStart(laneSide);
                              Lane nodeMiddle = ring.sideMiddle(laneSide);
                              Lane portMiddle = portRing.sideMiddle(laneSide);
                              Lane routerMiddle = routerRing.sideMiddle(laneSide);
                              Lane routerEnd = routerRing.sideEnd(laneSide);
                              Lane nodeEnd = ring.sideEnd(laneSide);
                              Lane portEnd = portRing.sideEnd(laneSide);
                              inCount = laneSide & 1;
                              limit = 1;
                              if (stop != 0) {
                                 continue sides;
                              }

                              computed: {
                                 // Odd sides: the router lanes start at the port lanes' cursors
                                 // and the node lanes beyond them; the extent is the farther of
                                 // the node start and end lanes.
                                 if (inCount == limit) {
                                    if (routed != 0) {
                                       routerStart.setStart(portStart.cursor);
                                       routerEnd.setStart(portEnd.cursor);
                                       nodeStart.setStart(routerStart.extent());
                                       nodeEnd.setStart(routerEnd.extent());
                                       if (stop != 0) {
                                          nodeStart.setStart(portStart.cursor);
                                          nodeEnd.setStart(portEnd.cursor);
                                       }
                                    } else {
                                       nodeStart.setStart(portStart.cursor);
                                       nodeEnd.setStart(portEnd.cursor);
                                    }

                                    extents[laneSide] = Math.max(nodeStart.extent(), nodeEnd.extent());
                                    if (stop == 0) {
                                       break computed;
                                    }
                                 }

                                 // Even sides: the node lanes start at the port cursors and the
                                 // router lanes beyond them. The extent comes from the router
                                 // lanes through buffers 0 and 1 on side 0, 2 and 3 on side 2, and
                                 // is at least nodeSpacing minus spacing when those lanes hold
                                 // items: nodeSpacing 30 and spacing 20 give at least 10.
                                 nodeStart.setStart(portStart.cursor);
                                 nodeEnd.setStart(portEnd.cursor);
                                 if (routed != 0) {
                                    routerStart.setStart(nodeStart.extent());
                                    routerEnd.setStart(nodeEnd.extent());
                                    ScratchBuffers buffers = (ScratchBuffers)routerRing;
                                    if (laneSide == 0) {
                                       extents[laneSide] = Math.max(routerStart.extentOf(buffers.wideIntBuffer[0]), routerEnd.extentOf(buffers.wideIntBuffer[1]));
                                       if (routerStart.items.size() <= 0 && routerEnd.items.size() <= 0) {
                                          break computed;
                                       }

                                       extents[laneSide] = Math.max(this.nodeSpacing - this.getSpacing(), extents[laneSide]);
                                       if (stop == 0) {
                                          break computed;
                                       }
                                    }

                                    extents[laneSide] = Math.max(routerStart.extentOf(buffers.wideIntBuffer[2]), routerEnd.extentOf(buffers.wideIntBuffer[3]));
                                    if (routerStart.items.size() <= 0 && routerEnd.items.size() <= 0) {
                                       break computed;
                                    }

                                    extents[laneSide] = Math.max(this.nodeSpacing - this.getSpacing(), extents[laneSide]);
                                    if (stop == 0) {
                                       break computed;
                                    }
                                 }

                                 // Without a router ring the extent is the node lanes' reach,
                                 // raised to the port middle lane's cursor when a port ring
                                 // exists.
                                 extents[laneSide] = Math.max(nodeStart.extent(), nodeEnd.extent());
                                 if (hasPortState != 0) {
                                    extents[laneSide] = Math.max(extents[laneSide], portMiddle.cursor);
                                 }
                              }

                              // A non-empty port middle lane pushes the extent one track pitch
                              // past that lane's own reach.
                              if (portMiddle.items.size() > 0) {
                                 extents[laneSide] = Math.max(extents[laneSide], portMiddle.extent() + this.getSpacing());
                              }

                              // The middle lanes start at the side's extent, so they lie outside
                              // the start and end lanes.
                              nodeMiddle.setStart(extents[laneSide]);
                              if (routed != 0) {
                                 routerMiddle.setStart(extents[laneSide]);
                              }

                              laneSide--;
                           } while (stop == 0);

                           break;
                        }

                        // Clearances go to routeTopSide as top, bottom, side 3 and side 1. With a
                        // router ring, sides 3 and 1 also add two counts from the router's ring
                        // times the spacing: a count of 2 with spacing 20 adds 40.
                        if (routed != 0) {
                           ScratchBuffers buffers = (ScratchBuffers)routerRing;
                           double sideThreeExtra = buffers.intBuffer[1] * this.getSpacing();
                           double sideOneExtra = buffers.intBuffer[0] * this.getSpacing();
                           this.routeTopSide(node, extents[0], extents[2], routerRing.maxExtentOnSide(3) + sideThreeExtra, routerRing.maxExtentOnSide(1) + sideOneExtra);
                           if (stop != 0) {
                              this.routeTopSide(node, ring.maxLimitOnSide(0), ring.maxLimitOnSide(2), ring.maxExtentOnSide(3), ring.maxExtentOnSide(1));
                           }
                        } else {
                           this.routeTopSide(node, ring.maxLimitOnSide(0), ring.maxLimitOnSide(2), ring.maxExtentOnSide(3), ring.maxExtentOnSide(1));
                        }

                        segment.maxHeight = Math.max(segment.maxHeight, box.getHeight());
                        // Proxies receive this layer id, which keeps them in the node's layer.
                        Object layerId = this.nodeIds.get(node);
                        double increment = 0.0D;
                        double position = 0.0D;
                        Slot pending = null;
                        int trailingPhase;
                        // Leading proxies get order values from nodeOrder - 0.4 upwards in steps
                        // of 0.1 divided by their number, trailing ones from nodeOrder + 0.1; both
                        // stay between this node and its neighbours at nodeOrder plus or minus 1.
                        // Example: nodeOrder 3 with two leading edges gives 2.6 and 2.65.
                        if (!leadingEdges.isEmpty()) {
                           increment = 0.1D / leadingEdges.size();
                           position = nodeOrder - 0.4D;
                           pending = leadingEdges.firstSlot();
                           trailingPhase = 0;
                        } else {
                           trailingPhase = 1;
                        }

                        // side-port edges get proxy nodes placed just before or after the node
                        insertion:
                        while (true) {
                           Arc edge = null;
                           Node proxy = null;
                           Node source = null;
                           Node owner = null;
                           leading: {
                              int inserting;
                              // Trailing phase: walks trailingEdges from its last slot back to its
                              // first, each proxy going after the one placed before it.
                              if (trailingPhase != 0) {
                                 if (trailingEdges.isEmpty()) {
                                    break;
                                 }

                                 increment = 0.1D / trailingEdges.size();
                                 position = nodeOrder + 0.1D;
                                 pending = trailingEdges.lastSlot();
                                 inserting = 0;
                              } else {
                                 if (pending == null) {
                                    trailingPhase = 1;
                                    continue;
                                 }

                                 edge = (Arc)pending.getValue();
                                 // Each proxy is marked PROXY_NODE, has its centre set to (1.0,
                                 // 0.5) and takes the owner's layer id.
                                 proxy = this.graph.createNode();
                                 this.nodeSizes.set(proxy, NodeTypes.PROXY_NODE);
                                 this.graph.setNodeCenterXY(proxy, 1.0D, 0.5D);
                                 this.nodeIds.set(proxy, layerId);
                                 source = edge.getSource();
                                 owner = node;
                                 if (stop == 0) {
                                    break leading;
                                 }

                                 inserting = 1;
                              }

                              while (true) {
                                 if (inserting == 0) {
                                    if (pending != null) {
                                       edge = (Arc)pending.getValue();
                                       proxy = this.graph.createNode();
                                       this.nodeSizes.set(proxy, NodeTypes.PROXY_NODE);
                                       this.graph.setNodeCenterXY(proxy, 1.0D, 0.5D);
                                       this.nodeIds.set(proxy, layerId);
                                       source = edge.getSource();
                                       owner = node;
                                       inserting = 1;
                                       continue;
                                    }

                                    break insertion;
                                 }

                                 if (stop != 0) {
                                    break;
                                 }

                                 attach: {
                                    // If the edge leaves this node, the proxy becomes its source:
                                    // the real node goes into edgeEndpoints, the source offset is
                                    // saved in trackedSources and zeroed, and the edge is moved.
                                    // Otherwise the same is done at the target end.
                                    if (source == owner) {
                                       this.edgeEndpoints.set(proxy, edge.getSource());
                                       this.trackedSources.set(edge, this.graph.getEdgeSourcePoint(edge));
                                       this.graph.setEdgeSourcePoint(edge, Distance.ZERO);
                                       this.graph.changeEdge(edge, proxy, edge.getTarget());
                                       if (stop == 0) {
                                          break attach;
                                       }
                                    }

                                    this.edgeEndpoints.set(proxy, edge.getTarget());
                                    this.trackedTargets.set(edge, this.graph.getEdgeTargetPoint(edge));
                                    this.graph.setEdgeTargetPoint(edge, Distance.ZERO);
                                    this.graph.changeEdge(edge, edge.getSource(), proxy);
                                 }

                                 order.setDouble(proxy, position);
                                 // nodeCell moves onto the new proxy, so the next trailing proxy
                                 // goes after it and the node loop continues past all of them.
                                 nodeCell = bundle.insertAfter(proxy, nodeCell);
                                 position += increment;
                                 pending = pending.pred();
                                 if (stop != 0) {
                                    break insertion;
                                 }

                                 inserting = 0;
                              }
                           }

                           // Leading phase: the same attachment for the slot taken from
                           // leadingEdges.
                           attach: {
                              if (source == owner) {
                                 this.edgeEndpoints.set(proxy, edge.getSource());
                                 this.trackedSources.set(edge, this.graph.getEdgeSourcePoint(edge));
                                 this.graph.setEdgeSourcePoint(edge, Distance.ZERO);
                                 this.graph.changeEdge(edge, proxy, edge.getTarget());
                                 if (stop == 0) {
                                    break attach;
                                 }
                              }

                              this.edgeEndpoints.set(proxy, edge.getTarget());
                              this.trackedTargets.set(edge, this.graph.getEdgeTargetPoint(edge));
                              this.graph.setEdgeTargetPoint(edge, Distance.ZERO);
                              this.graph.changeEdge(edge, edge.getSource(), proxy);
                           }

                           order.setDouble(proxy, position);
                           // Leading proxies go before the node in list order, so nodeCell stays
                           // on the node and the walk runs from first to last.
                           bundle.insertBefore(proxy, nodeCell);
                           position += increment;
                           pending = pending.succ();
                           if (stop != 0) {
                              trailingPhase = 1;
                              continue;
                           }

                           trailingPhase = 0;
                        }
                     }
                  }

                  nodeCell = nodeCell.succ();
                  if (stop != 0) {
                     break;
                  }
               }

               layerCell = layerCell.succ();
               layerIndex++;
               if (stop != 0) {
                  break restart;
               }

               continue layerLoop;
            }

            return;
         }

         break;
      }

      // Order values are only needed while edges are sorted and proxies are numbered.
      this.graph.releaseMap(order);
   }

   /**
    * Stores a node's four clearances: top in leftSlack, bottom in rightSlack, side 3 in xPositions
    * and side 1 in yPositions. Each write is skipped while its map is null, that is before
    * computeLayout or after releaseBounds.
    */
   private void routeTopSide(Node node, double top, double bottom, double leading, double trailing) {
      if (this.leftSlack != null) {
         this.leftSlack.setDouble(node, top);
      }

      if (this.rightSlack != null) {
         this.rightSlack.setDouble(node, bottom);
      }

      if (this.xPositions != null) {
         this.xPositions.setDouble(node, leading);
      }

      if (this.xPositions != null) {
         this.xPositions.setDouble(node, leading);
      }

      if (this.yPositions != null) {
         this.yPositions.setDouble(node, trailing);
      }

   }

   /**
    * Creates the four clearance maps and publishes the two side maps on the graph under the
    * spacing keys; releaseBounds removes and releases them.
    */
   private void computeLayout() {
      this.xPositions = this.graph.createIntMap();
      this.yPositions = this.graph.createIntMap();
      this.graph.setAttribute(SpacingKeys.LEADING_SPACE_KEY, this.xPositions);
      this.graph.setAttribute(SpacingKeys.TRAILING_SPACE_KEY, this.yPositions);
      this.leftSlack = this.graph.createIntMap();
      this.rightSlack = this.graph.createIntMap();
   }

   /**
    * Removes each attribute before releasing its map, so the graph holds no key to a released map;
    * a map that was never created is passed over.
    */
   private void releaseBounds() {
      if (this.xPositions != null) {
         this.graph.removeAttribute(SpacingKeys.LEADING_SPACE_KEY);
         this.graph.releaseMap(this.xPositions);
         this.xPositions = null;
      }

      if (this.yPositions != null) {
         this.graph.removeAttribute(SpacingKeys.TRAILING_SPACE_KEY);
         this.graph.releaseMap(this.yPositions);
         this.yPositions = null;
      }

      if (this.leftSlack != null) {
         this.graph.releaseMap(this.leftSlack);
         this.leftSlack = null;
      }

      if (this.rightSlack != null) {
         this.graph.releaseMap(this.rightSlack);
         this.rightSlack = null;
      }

   }

   /**
    * Gap between neighbouring ends on a side of the given length, leaving spacingFactor of a gap
    * at each end. Example: length 120, 4 ends and factor 0.5 give 120 / 4 = 30. With one end or
    * none the gap is 0.
    */
   public double gapFor(double length, int count) {
      if (count <= 1) {
         return 0.0D;
      }

      return length / (count - 1 + 2.0D * this.spacingFactor);
   }

   /**
    * Position of the first end such that count ends with the given gap are centred on the side.
    * Example: length 120, 4 ends and gap 30 give (120 - 90) / 2 = 15, placing ends at 15, 45, 75
    * and 105. With one end or none it is the side's midpoint.
    */
   public double centerOffset(double length, int count, double gap) {
      if (count <= 1) {
         return length * 0.5D;
      }

      return (length - gap * (count - 1)) * 0.5D;
   }

   /**
    * First pass walks workList from the first layer to the last. It moves each layer's boxes by
    * the running shift, measures the layer's top and bottom including node clearances, and grows
    * the shift so the gap to the next layer holds its edge tracks or its minimum. Group layers
    * that the compound layout marks just below a layer are placed inside that gap and removed from
    * workList. A second pass reattaches proxied edges and adds end bends; the collected bends then
    * go into the edge paths and the per-run maps are released.
    */
   private void initBounds() {
      int stop = ChildRequest.guard;
      // pointsOf depends on this map, so bends can only be collected during this call.
      this.pendingSegments = new HashMap<>();
      this.router.prepareSegments(this.workList);
      double shift = 0.0D;
      // One assigner serves every gap and is reset before each use. All segments added below span
      // y from -2000 to 2000, so segments in one gap differ only in their x ends.
      TrackAssigner tracks = new TrackAssigner(-1000.0D, 1000.0D);
      int layerIndex = 0;
      double nextGap = 0.0D;
      double unit = this.getSpacing();
      Slot segmentSlot = this.workList.firstSlot();
      Object current = null;
      // phase drives the second loop: 0 fetches the next segment into current, 1 processes it.
      int phase;

      // move the layers apart so that the edge tracks between them fit
      layout:
      while (true) {
         Slot firstSlot;
         if (segmentSlot != null) {
            SegmentInfo segment = (SegmentInfo)segmentSlot.getValue();
            Bundle layer = segment.layer;
            // The running minimum and maximum start at the extreme doubles; an empty layer leaves
            // them there.
            double top = Double.MAX_VALUE;
            double bottom = -1.7976931348623157E308D;
            double maxBottom = -1.7976931348623157E308D;
            firstSlot = layer.firstSlot();
            if (stop == 0) {
               Object item = firstSlot;

               while (true) {
                  if (item != null) {
                     Node node = (Node)((Slot)item).getValue();
                     NodeLayout box = this.graph.nodeBoxOf(node);
                     // maxBottom is taken before this layer is shifted, top and bottom after,
                     // together with each node's top and bottom clearance.
                     maxBottom = Math.max(maxBottom, box.getY() + box.getHeight());
                     box.setLocation(box.getX(), box.getY() + shift);
                     top = Math.min(top, box.getY() - this.leftSlack.getDouble(node));
                     bottom = Math.max(bottom, box.getY() + box.getHeight() + this.rightSlack.getDouble(node));
                     item = ((Slot)item).succ();
                     if (stop != 0) {
                        break;
                     }

                     if (stop == 0) {
                        continue;
                     }
                  }

                  // item now holds the layer's NodeTypes class, compared below with MIXED_LAYER
                  // and SPACED_LAYER.
                  item = NodeTypes.layerType(layer, this.nodeSizes);
                  break;
               }

               // Room under the lowest box that clearances and bottom padding need. bottom
               // includes the shift and maxBottom does not, hence the + shift. Example: lowest box
               // ending at 100, shift 40, farthest bottom with clearance 150 and padding 5 give
               // 150 - 140 + 5 = 15.
               double gapBelow = bottom - (maxBottom + shift) + segment.bottomPadding;
               double required = gapBelow;
               segment.top = top;
               segment.bottom = bottom;
               spacing: {
                  int comparison;
                  measured: {
                     // Only a layer with a successor gets a gap; the last layer goes to the
                     // padding step at the end.
                     if (segmentSlot.succ() != null) {
                        SegmentInfo nextSegment = (SegmentInfo)segmentSlot.succ().getValue();
                        SegmentInfo afterNext;
                        if (segmentSlot.succ().succ() != null) {
                           afterNext = (SegmentInfo)segmentSlot.succ().succ().getValue();
                           if (stop != 0) {
                              afterNext = null;
                           }
                        } else {
                           afterNext = null;
                        }

                        Integer nextIndex = new Integer(layerIndex + 1);
                        int upper = 0;
                        int lower = 0;
                        int degree = 0;
                        int skipDegree = 0;
                        int active;
                        groups: {
                           // If the next layer index is an upper group layer of the compound
                           // layout, that layer is placed inside this gap, together with the layer
                           // after it when that one is a lower group layer.
                           if (this.compound != null && this.compound.getUpperGroupLayers().contains(nextIndex)) {
                              upper = 1;
                              lower = afterNext != null && this.compound.getLowerGroupLayers().contains(new Integer(layerIndex + 2)) ? 1 : 0;
                              if (stop == 0) {
                                 active = 1;
                                 break groups;
                              }
                           }

                           // A next layer that is only a lower group layer is placed in the gap on
                           // its own.
                           if (this.compound != null && this.compound.getLowerGroupLayers().contains(nextIndex)) {
                              upper = 0;
                              lower = 1;
                              if (stop == 0) {
                                 active = 1;
                              } else {
                                 degree = 0;
                                 skipDegree = degree;
                                 active = 0;
                              }
                           } else {
                              degree = 0;
                              skipDegree = degree;
                              active = 0;
                           }
                        }

                        retry:
                        while (true) {
                           if (active != 0) {
                              SegmentInfo target;
                              pick: {
                                 // The gap then ends at the first layer past the group layers:
                                 // three ahead with both kinds, two ahead with one. layerIndex is
                                 // advanced past the skipped layers so the group lookups stay
                                 // aligned.
                                 if (upper != 0 && lower != 0) {
                                    target = (SegmentInfo)segmentSlot.succ().succ().succ().getValue();
                                    layerIndex += 2;
                                    if (stop == 0) {
                                       break pick;
                                    }
                                 }

                                 if (upper != 0 || lower != 0) {
                                    target = (SegmentInfo)segmentSlot.succ().succ().getValue();
                                    layerIndex++;
                                    if (stop != 0) {
                                       target = nextSegment;
                                    }
                                 } else {
                                    target = nextSegment;
                                 }
                              }

                              Object targetType = NodeTypes.layerType(target.layer, this.nodeSizes);
                              double minimum = 0.0D;
                              double targetPadding = 0.0D;
                              double sourcePadding = 0.0D;
                              int separate = 1;
                              // Minimum gap from the layer kinds unless either is mixed. Example:
                              // nodeSpacing 20 and edgeSpacing 30: one spaced layer gives 20; two
                              // give 30, and separate becomes 0, so the straightness test below is
                              // not run.
                              if (item != NodeTypes.MIXED_LAYER && targetType != NodeTypes.MIXED_LAYER) {
                                 if (item == NodeTypes.SPACED_LAYER) {
                                    minimum = Math.max(this.nodeSpacing, 0.5D * this.edgeSpacing);
                                 }

                                 if (targetType == NodeTypes.SPACED_LAYER) {
                                    minimum += Math.max(this.nodeSpacing, 0.5D * this.edgeSpacing);
                                    if (item == targetType) {
                                       minimum = Math.max(this.nodeSpacing, this.edgeSpacing);
                                       separate = 0;
                                    }
                                 }
                              }

                              int sourceSpaced;
                              // A spaced layer also asks for nodeSpacing of padding on its side of
                              // the gap.
                              if (item == NodeTypes.SPACED_LAYER) {
                                 sourcePadding = this.nodeSpacing;
                                 sourceSpaced = 1;
                                 if (stop != 0) {
                                    sourceSpaced = 0;
                                 }
                              } else {
                                 sourceSpaced = 0;
                              }

                              int targetSpaced;
                              if (targetType == NodeTypes.SPACED_LAYER) {
                                 targetPadding = this.nodeSpacing;
                                 targetSpaced = 1;
                                 if (stop != 0) {
                                    targetSpaced = 0;
                                 }
                              } else {
                                 targetSpaced = 0;
                              }

                              // The target layer has not been shifted yet, so targetTop is in its
                              // old coordinates and shift is added when base is computed.
                              double targetTop = Double.MAX_VALUE;
                              double targetSlackTop = Double.MAX_VALUE;
                              Slot targetSlot = target.layer.firstSlot();

                              while (true) {
                                 if (targetSlot != null) {
                                    Node node = (Node)targetSlot.getValue();
                                    NodeLayout box = this.graph.nodeBoxOf(targetSlot.getValue());
                                    targetTop = Math.min(targetTop, box.getY());
                                    targetSlackTop = Math.min(targetSlackTop, box.getY() - this.leftSlack.getDouble(node));
                                    targetSlot = targetSlot.succ();
                                    if (stop != 0) {
                                       break;
                                    }

                                    if (stop == 0) {
                                       continue;
                                    }
                                 }

                                 // nextGap is the target's room above its highest box plus its top
                                 // padding; required now covers the clearance on both sides of the
                                 // gap.
                                 nextGap = targetTop - targetSlackTop + target.topPadding;
                                 required += nextGap;
                                 break;
                              }

                              // Padding beyond what the clearances already give. Example:
                              // sourcePadding 20 and gapBelow 5 give above 15.
                              double above = gapBelow < sourcePadding ? sourcePadding - gapBelow : 0.0D;
                              double below = nextGap < targetPadding ? targetPadding - nextGap : 0.0D;
                              double extra = 0.0D;
                              tracks.reset(-1000.0D, 1000.0D, (byte)1);
                              placed: {
                                 routed: {
                                    if (upper == 0 && lower == 0) {
                                       // Compact gap between plain layers: each out-edge of this
                                       // layer whose two ends differ in x gets a track.
                                       if (this.compact) {
                                          Slot nodeSlot = layer.firstSlot();
                                          int trackCount;

                                          collect:
                                          while (true) {
                                             if (nodeSlot != null) {
                                                current = ((Node)nodeSlot.getValue()).getFirstOut();
                                                if (stop != 0) {
                                                   phase = 1;
                                                   break layout;
                                                }

                                                Object edge = current;

                                                while (edge != null) {
                                                   Distance start = this.graph.getSourcePointAbs((Arc)edge);
                                                   Distance end = this.graph.getTargetPointAbs((Arc)edge);
                                                   double x1 = start.x;
                                                   double x2 = end.x;
                                                   trackCount = x1 > x2 ? 1 : (x1 == x2 ? 0 : -1);
                                                   if (stop != 0) {
                                                      break collect;
                                                   }

                                                   if (trackCount != 0) {
                                                      tracks.addSegment(edge, new Distance(start.x, -2000.0D), new Distance(end.x, 2000.0D));
                                                   }

                                                   edge = ((Arc)edge).getNextOut();
                                                   if (stop != 0) {
                                                      break;
                                                   }
                                                }

                                                nodeSlot = nodeSlot.succ();
                                                if (stop == 0) {
                                                   continue;
                                                }
                                             }

                                             tracks.assignTracks();
                                             trackCount = tracks.getTrackCount();
                                             break;
                                          }

                                          int count = trackCount;
                                          margins: {
                                             // With tracks, each margin is at least one pitch, or
                                             // nodeSpacing next to a spaced layer. Example: unit
                                             // 20, 3 tracks and no padding give required += 40 +
                                             // 20 + 20 = 80.
                                             if (count > 0) {
                                                above = Math.max(above, sourceSpaced != 0 ? Math.max(this.nodeSpacing, unit) : unit);
                                                below = Math.max(below, targetSpaced != 0 ? Math.max(this.nodeSpacing, unit) : unit);
                                                required += (count - 1) * unit + above + below;
                                                if (stop == 0) {
                                                   break margins;
                                                }
                                             }

                                             // Without tracks no margins are kept, but one pitch
                                             // is added when either side already has clearance.
                                             above = 0.0D;
                                             below = 0.0D;
                                             if (nextGap > 0.0D || gapBelow > 0.0D) {
                                                required += unit;
                                             }
                                          }

                                          double base;
                                          // If required falls short of the minimum, shift grows by
                                          // the shortfall and the tracks move down by half of it,
                                          // centring them. Example: required 30 and minimum 50 add
                                          // 20 to shift and 10 to base.
                                          if (required < minimum) {
                                             base = targetTop + shift + gapBelow + above + (minimum - required) * 0.5D;
                                             shift += minimum - required;
                                             if (stop != 0) {
                                                base = targetTop + shift + gapBelow + above;
                                             }
                                          } else {
                                             base = targetTop + shift + gapBelow + above;
                                          }

                                          // Each tracked edge gets two bends at its track's
                                          // height, one at the x of each end.
                                          Iterator segments = tracks.segments();

                                          do {
                                             if (!segments.hasNext()) {
                                                break routed;
                                             }

                                             Arc edge = (Arc)segments.next();
                                             Distance start = this.graph.getSourcePointAbs(edge);
                                             Distance end = this.graph.getTargetPointAbs(edge);
                                             double y = base + tracks.trackOf(edge) * unit;
                                             EdgeList points = this.pointsOf(edge);
                                             points.add(new Distance(start.x, y));
                                             points.add(new Distance(end.x, y));
                                             if (stop != 0) {
                                                break placed;
                                             }
                                          } while (stop == 0);
                                       }

                                       // Non-compact gap: no tracks, and the gap grows by a
                                       // minimum. Unless both layers are spaced, an out-edge whose
                                       // ends differ in x by more than 2 sets that minimum to
                                       // edgeSpacing; if all are within 2, the minimum from the
                                       // layer kinds stays.
                                       int straight = 1;
                                       minimumSet: {
                                          if (separate != 0) {
                                             Slot nodeSlot = layer.firstSlot();

                                             scan:
                                             while (true) {
                                                int result;
                                                evaluated: {
                                                   if (nodeSlot != null) {
                                                      result = straight;
                                                      if (stop == 0) {
                                                         if (result != 0) {
                                                            Arc edge = ((Node)nodeSlot.getValue()).getFirstOut();

                                                            while (true) {
                                                               nextEdge: {
                                                                  if (edge != null) {
                                                                     Distance start = this.graph.getSourcePointAbs(edge);
                                                                     Distance end = this.graph.getTargetPointAbs(edge);
                                                                     double offset = Math.abs(start.x - end.x);
                                                                     result = offset > 2.0D ? 1 : (offset == 2.0D ? 0 : -1);
                                                                     if (stop != 0) {
                                                                        break evaluated;
                                                                     }

                                                                     if (result > 0) {
                                                                        straight = 0;
                                                                        if (stop == 0) {
                                                                           break nextEdge;
                                                                        }
                                                                     }

                                                                     edge = edge.getNextOut();
                                                                     if (stop == 0) {
                                                                        continue;
                                                                     }
                                                                  }
                                                               }

                                                               nodeSlot = nodeSlot.succ();
                                                               if (stop != 0) {
                                                                  break;
                                                               }

                                                               continue scan;
                                                            }

                                                            result = straight;
                                                         } else {
                                                            result = straight;
                                                         }
                                                      }
                                                   } else {
                                                      result = straight;
                                                   }
                                                }

                                                if (result == 0) {
                                                   minimum = this.edgeSpacing;
                                                   if (stop != 0) {
                                                      break;
                                                   }
                                                }

                                                break minimumSet;
                                             }
                                          }

                                          // Two spaced layers use the larger of node and edge
                                          // spacing.
                                          minimum = Math.max(this.nodeSpacing, this.edgeSpacing);
                                       }

                                       required += minimum;
                                       if (stop == 0) {
                                          break routed;
                                       }
                                    }

                                    // Both group layers are taken out of workList; their nodes get
                                    // positions inside this gap instead of a pass of their own.
                                    if (upper != 0 && lower != 0) {
                                       this.workList.removeSlot(segmentSlot.succ().succ());
                                       this.workList.removeSlot(segmentSlot.succ());
                                       Slot nodeSlot = nextSegment.layer.firstSlot();
                                       int trackCount;

                                       upperScan:
                                       while (true) {
                                          if (nodeSlot != null) {
                                             Node groupNode = (Node)nodeSlot.getValue();
                                             // A node of degree 2 counts as a plain node, and
                                             // groupOf is not asked for it.
                                             degree = groupNode.getDegree();
                                             skipDegree = 2;
                                             if (stop != 0) {
                                                active = 0;
                                                continue retry;
                                             }

                                             Object group = degree == skipDegree ? null : this.compound.groupOf(groupNode);
                                             collected: {
                                                if (group == null) {
                                                   // A plain node in the upper group layer whose
                                                   // partner below is also plain needs one track when
                                                   // its in-edge's source x differs from the x where
                                                   // the partner's out-edge ends.
                                                   Node partner = groupNode.getFirstOut().getTarget();
                                                   if ((partner.getDegree() == 2 ? null : this.compound.groupOf(partner)) != null) {
                                                      break collected;
                                                   }

                                                   Distance start = this.graph.getSourcePointAbs(groupNode.getFirstIn());
                                                   Distance end = this.graph.getTargetPointAbs(partner.getFirstOut());
                                                   if (start.x == end.x) {
                                                      break collected;
                                                   }

                                                   Distance from = new Distance(start.x, -2000.0D);
                                                   Distance to = new Distance(end.x, 2000.0D);
                                                   tracks.addSegment(groupNode.getFirstIn(), from, to);
                                                   if (stop == 0) {
                                                      break collected;
                                                   }
                                                }

                                                // For a group node, each in-edge whose source x
                                                // differs from the node's centre joins the node's
                                                // group in the assigner.
                                                double centerX = this.graph.getCenterX(groupNode);
                                                Distance anchor = new Distance(centerX, -2000.0D);
                                                Arc edge = groupNode.getFirstIn();

                                                while (edge != null) {
                                                   Distance start = this.graph.getSourcePointAbs(edge);
                                                   double x1 = start.x;
                                                   double x2 = anchor.x;
                                                   trackCount = x1 > x2 ? 1 : (x1 == x2 ? 0 : -1);
                                                   if (stop != 0) {
                                                      break upperScan;
                                                   }

                                                   if (trackCount != 0) {
                                                      tracks.addGroupedSegment(edge, group, new Distance(start.x, -2000.0D), anchor);
                                                   }

                                                   edge = edge.getNextIn();
                                                   if (stop != 0) {
                                                      break;
                                                   }
                                                }

                                                Object joinGroup = null;
                                                if (this.sharedJoin) {
                                                   joinGroup = new Object();
                                                }

                                                // Out-edges to plain partners span from the centre
                                                // to the x where the partner's out-edge ends, under
                                                // joinGroup when sharedJoin is on; edges to a
                                                // partner of another group span to that partner's
                                                // centre; edges within the same group add nothing.
                                                Arc outEdge = groupNode.getFirstOut();

                                                do {
                                                   if (outEdge == null) {
                                                      break;
                                                   }

                                                   Node partner = outEdge.getTarget();
                                                   Distance from = new Distance(centerX, -2000.0D);
                                                   degree = partner.getDegree();
                                                   skipDegree = 2;
                                                   if (stop != 0) {
                                                      active = 0;
                                                      continue retry;
                                                   }

                                                   Object partnerGroup = degree == skipDegree ? null : this.compound.groupOf(partner);
                                                   joined: {
                                                      if (partnerGroup == null) {
                                                         Distance end = this.graph.getTargetPointAbs(partner.getFirstOut());
                                                         if (end.x == from.x) {
                                                            break joined;
                                                         }

                                                         Distance to = new Distance(end.x, 2000.0D);
                                                         if (this.sharedJoin) {
                                                            tracks.addGroupedSegment(outEdge, joinGroup, from, to);
                                                            if (stop == 0) {
                                                               break joined;
                                                            }
                                                         }

                                                         tracks.addSegment(outEdge, from, to);
                                                         if (stop == 0) {
                                                            break joined;
                                                         }
                                                      }

                                                      if (!partnerGroup.equals(group)) {
                                                         Distance to = new Distance(this.graph.getCenterX(partner), 2000.0D);
                                                         if (from.x != to.x) {
                                                            tracks.addSegment(outEdge, from, to);
                                                         }
                                                      }
                                                   }

                                                   outEdge = outEdge.getNextOut();
                                                } while (stop == 0);
                                             }

                                             nodeSlot = nodeSlot.succ();
                                             if (stop == 0) {
                                                continue;
                                             }
                                          }

                                          // In the lower group layer only group nodes are scanned:
                                          // their out-edges away from the centre join the group,
                                          // and plain partners above add their own in-edges under
                                          // joinGroup.
                                          Slot lowerSlot = afterNext.layer.firstSlot();

                                          lowerScan:
                                          while (true) {
                                             if (lowerSlot != null) {
                                                Node groupNode = (Node)lowerSlot.getValue();
                                                degree = groupNode.getDegree();
                                                skipDegree = 2;
                                                if (stop != 0) {
                                                   active = 0;
                                                   continue retry;
                                                }

                                                Object group = degree == skipDegree ? null : this.compound.groupOf(groupNode);
                                                if (group != null) {
                                                   double centerX = this.graph.getCenterX(groupNode);
                                                   Distance anchor = new Distance(centerX, 2000.0D);
                                                   Arc edge = groupNode.getFirstOut();

                                                   while (edge != null) {
                                                      Distance end = this.graph.getTargetPointAbs(edge);
                                                      double x1 = anchor.x;
                                                      double x2 = end.x;
                                                      trackCount = x1 > x2 ? 1 : (x1 == x2 ? 0 : -1);
                                                      if (stop != 0) {
                                                         break lowerScan;
                                                      }

                                                      if (trackCount != 0) {
                                                         tracks.addGroupedSegment(edge, group, anchor, new Distance(end.x, 2000.0D));
                                                      }

                                                      edge = edge.getNextOut();
                                                      if (stop != 0) {
                                                         break;
                                                      }
                                                   }

                                                   Distance to = new Distance(centerX, 2000.0D);
                                                   Object joinGroup = null;
                                                   if (this.sharedJoin) {
                                                      joinGroup = new Object();
                                                   }

                                                   Arc inEdge = groupNode.getFirstIn();

                                                   do {
                                                      if (inEdge == null) {
                                                         break;
                                                      }

                                                      Node partner = inEdge.getSource();
                                                      degree = partner.getDegree();
                                                      skipDegree = 2;
                                                      if (stop != 0) {
                                                         active = 0;
                                                         continue retry;
                                                      }

                                                      if ((degree == skipDegree ? null : this.compound.groupOf(partner)) == null) {
                                                         Arc partnerEdge = partner.getFirstIn();
                                                         Distance start = this.graph.getSourcePointAbs(partnerEdge);
                                                         if (start.x != to.x) {
                                                            Distance from = new Distance(start.x, -2000.0D);
                                                            if (this.sharedJoin) {
                                                               tracks.addGroupedSegment(partnerEdge, joinGroup, from, to);
                                                               if (stop != 0) {
                                                                  tracks.addSegment(partnerEdge, from, to);
                                                               }
                                                            } else {
                                                               tracks.addSegment(partnerEdge, from, to);
                                                            }
                                                         }
                                                      }

                                                      inEdge = inEdge.getNextIn();
                                                   } while (stop == 0);
                                                }

                                                lowerSlot = lowerSlot.succ();
                                                if (stop == 0) {
                                                   continue;
                                                }
                                             }

                                             tracks.assignTracks();
                                             trackCount = tracks.getTrackCount();
                                             break;
                                          }

                                          break;
                                       }

                                       // Margins are at least one pitch here, with no spaced-layer
                                       // rule.
                                       int count = trackCount;
                                       margins: {
                                          if (count > 0) {
                                             above = Math.max(above, unit);
                                             below = Math.max(below, unit);
                                             required += (count - 1) * unit + above + below;
                                             if (stop == 0) {
                                                break margins;
                                             }
                                          }

                                          above = 0.0D;
                                          below = 0.0D;
                                          if (nextGap > 0.0D || gapBelow > 0.0D) {
                                             required += unit;
                                          }
                                       }

                                       double base;
                                       if (required < minimum) {
                                          base = targetTop + shift + gapBelow + above + (minimum - required) * 0.5D;
                                          shift += minimum - required;
                                          if (stop != 0) {
                                             base = targetTop + shift + gapBelow + above;
                                          }
                                       } else {
                                          base = targetTop + shift + gapBelow + above;
                                       }

                                       // Placement in the upper group layer: every node is first
                                       // put at base.
                                       Slot groupSlot = nextSegment.layer.firstSlot();

                                       while (groupSlot != null) {
                                          Node groupNode = (Node)groupSlot.getValue();
                                          double centerX = this.graph.getCenterX(groupNode);
                                          this.graph.setNodeCenterXY(groupNode, centerX, base);
                                          degree = groupNode.getDegree();
                                          skipDegree = 2;
                                          if (stop != 0) {
                                             active = 0;
                                             continue retry;
                                          }

                                          Object group = degree == skipDegree ? null : this.compound.groupOf(groupNode);
                                          placedGroup: {
                                             // A plain node and its plain partner are moved to the
                                             // x of the edges they continue; if those differ, the
                                             // in-edge and the partner's out-edge end at the track
                                             // height, and the edge between the two nodes is then
                                             // set to join those ends.
                                             if (group == null) {
                                                Node partner = groupNode.getFirstOut().getTarget();
                                                if ((partner.getDegree() == 2 ? null : this.compound.groupOf(partner)) != null) {
                                                   break placedGroup;
                                                }

                                                Arc inEdge = groupNode.getFirstIn();
                                                Distance start = this.graph.getSourcePointAbs(inEdge);
                                                Distance end = this.graph.getTargetPointAbs(partner.getFirstOut());
                                                this.graph.setNodeCenterXY(groupNode, start.x, base);
                                                this.graph.setNodeCenterXY(partner, end.x, base);
                                                if (start.x != end.x) {
                                                   double y = base + tracks.trackOf(inEdge) * unit;
                                                   this.graph.setTargetPointAbs(inEdge, new Distance(start.x, y));
                                                   this.graph.setSourcePointAbs(partner.getFirstOut(), new Distance(end.x, y));
                                                }

                                                this.graph.setSourcePointAbs(groupNode.getFirstOut(), this.graph.getTargetPointAbs(inEdge));
                                                this.graph.setTargetPointAbs(groupNode.getFirstOut(), this.graph.getSourcePointAbs(partner.getFirstOut()));
                                                if (stop == 0) {
                                                   break placedGroup;
                                                }
                                             }

                                             // A group node with a group track moves to that
                                             // height; in-edges from another x bend at their own
                                             // track, the others end at the group height.
                                             if (tracks.hasGroup(group)) {
                                                double groupY = base + tracks.groupTrackOf(group) * unit;
                                                this.graph.setNodeCenterXY(groupNode, centerX, groupY);
                                                Arc edge = groupNode.getFirstIn();

                                                do {
                                                   if (edge == null) {
                                                      break;
                                                   }

                                                   Distance start = this.graph.getSourcePointAbs(edge);
                                                   double x = start.x;
                                                   comparison = x > centerX ? 1 : (x == centerX ? 0 : -1);
                                                   if (stop != 0) {
                                                      break measured;
                                                   }

                                                   bend: {
                                                      if (comparison != 0) {
                                                         double y = base + tracks.trackOf(edge) * unit;
                                                         this.graph.setTargetPointAbs(edge, new Distance(start.x, y));
                                                         if (stop == 0) {
                                                            break bend;
                                                         }
                                                      }

                                                      this.graph.setTargetPointAbs(edge, new Distance(start.x, groupY));
                                                   }

                                                   edge = edge.getNextIn();
                                                } while (stop == 0);
                                             }

                                             Arc outEdge = groupNode.getFirstOut();

                                             while (outEdge != null) {
                                                Node partner = outEdge.getTarget();
                                                degree = partner.getDegree();
                                                skipDegree = 2;
                                                if (stop != 0) {
                                                   active = 0;
                                                   continue retry;
                                                }

                                                Object partnerGroup = degree == skipDegree ? null : this.compound.groupOf(partner);
                                                joined: {
                                                   // A plain partner is put at the group node's x at
                                                   // base; if its onward edge ends elsewhere, the link
                                                   // bends at the out-edge's track.
                                                   if (partnerGroup == null) {
                                                      Distance end = this.graph.getTargetPointAbs(partner.getFirstOut());
                                                      this.graph.setNodeCenterXY(partner, centerX, base);
                                                      if (end.x == centerX) {
                                                         break joined;
                                                      }

                                                      double y = base + tracks.trackOf(outEdge) * unit;
                                                      this.graph.setTargetPointAbs(outEdge, new Distance(centerX, y));
                                                      this.graph.setSourcePointAbs(partner.getFirstOut(), new Distance(end.x, y));
                                                      if (stop == 0) {
                                                         break joined;
                                                      }
                                                   }

                                                   // A partner in another group at a different x gets
                                                   // two bends at the edge's track height.
                                                   double partnerX = this.graph.getCenterX(partner);
                                                   this.graph.setNodeCenterXY(partner, partnerX, base);
                                                   if (!partnerGroup.equals(group) && centerX != partnerX) {
                                                      double y = base + tracks.trackOf(outEdge) * unit;
                                                      EdgeList points = this.pointsOf(outEdge);
                                                      points.add(new Distance(centerX, y));
                                                      points.add(new Distance(partnerX, y));
                                                   }
                                                }

                                                outEdge = outEdge.getNextOut();
                                                if (stop != 0) {
                                                   break;
                                                }
                                             }
                                          }

                                          groupSlot = groupSlot.succ();
                                          if (stop != 0) {
                                             break;
                                          }
                                       }

                                       // Placement in the lower group layer.
                                       Slot lowerGroupSlot = afterNext.layer.firstSlot();

                                       do {
                                          if (lowerGroupSlot == null) {
                                             break routed;
                                          }

                                          Node groupNode = (Node)lowerGroupSlot.getValue();
                                          degree = groupNode.getDegree();
                                          skipDegree = 2;
                                          if (stop != 0) {
                                             active = 0;
                                             continue retry;
                                          }

                                          Object group = degree == skipDegree ? null : this.compound.groupOf(groupNode);
                                          if (group != null) {
                                             double centerX = this.graph.getCenterX(groupNode);
                                             // A group node with a group track stays at that
                                             // height, one without goes to base. Out-edges bend at
                                             // their own track when their target x differs from
                                             // the centre, and otherwise start at the group
                                             // height.
                                             centered: {
                                                if (tracks.hasGroup(group)) {
                                                   double groupY = base + tracks.groupTrackOf(group) * unit;
                                                   this.graph.setNodeCenterXY(groupNode, centerX, groupY);
                                                   Arc edge = groupNode.getFirstOut();

                                                   do {
                                                      if (edge == null) {
                                                         break centered;
                                                      }

                                                      Distance end = this.graph.getTargetPointAbs(edge);
                                                      double x = end.x;
                                                      comparison = x > centerX ? 1 : (x == centerX ? 0 : -1);
                                                      if (stop != 0) {
                                                         break measured;
                                                      }

                                                      bend: {
                                                         if (comparison != 0) {
                                                            double y = base + tracks.trackOf(edge) * unit;
                                                            this.graph.setSourcePointAbs(edge, new Distance(end.x, y));
                                                            if (stop == 0) {
                                                               break bend;
                                                            }
                                                         }

                                                         this.graph.setSourcePointAbs(edge, new Distance(end.x, groupY));
                                                      }

                                                      edge = edge.getNextOut();
                                                   } while (stop == 0);
                                                }

                                                this.graph.setNodeCenterXY(groupNode, centerX, base);
                                             }

                                             new Distance(centerX, 2000.0D);
                                             Arc inEdge = groupNode.getFirstIn();

                                             do {
                                                if (inEdge == null) {
                                                   break;
                                                }

                                                Node partner = inEdge.getSource();
                                                degree = partner.getDegree();
                                                skipDegree = 2;
                                                if (stop != 0) {
                                                   active = 0;
                                                   continue retry;
                                                }

                                                // For a plain partner above, its in-edge bends at
                                                // its track and the link to the group node starts
                                                // there at the centre x.
                                                if ((degree == skipDegree ? null : this.compound.groupOf(partner)) == null) {
                                                   Arc partnerEdge = partner.getFirstIn();
                                                   Distance start = this.graph.getSourcePointAbs(partnerEdge);
                                                   if (start.x != centerX) {
                                                      double y = base + tracks.trackOf(partnerEdge) * unit;
                                                      this.graph.setTargetPointAbs(partnerEdge, new Distance(start.x, y));
                                                      this.graph.setSourcePointAbs(inEdge, new Distance(centerX, y));
                                                   }
                                                }

                                                inEdge = inEdge.getNextIn();
                                             } while (stop == 0);
                                          }

                                          lowerGroupSlot = lowerGroupSlot.succ();
                                       } while (stop == 0);
                                    }

                                    // Only an upper group layer: one layer is removed, and a plain
                                    // node there needs a track when its own in-edge and out-edge
                                    // ends differ in x.
                                    if (upper != 0) {
                                       this.workList.removeSlot(segmentSlot.succ());
                                       Slot nodeSlot = nextSegment.layer.firstSlot();
                                       int trackCount;

                                       upperScan:
                                       while (true) {
                                          if (nodeSlot != null) {
                                             Node groupNode = (Node)nodeSlot.getValue();
                                             degree = groupNode.getDegree();
                                             skipDegree = 2;
                                             if (stop != 0) {
                                                active = 0;
                                                continue retry;
                                             }

                                             Object group = degree == skipDegree ? null : this.compound.groupOf(groupNode);
                                             collected: {
                                                if (group == null) {
                                                   Distance start = this.graph.getSourcePointAbs(groupNode.getFirstIn());
                                                   Distance end = this.graph.getTargetPointAbs(groupNode.getFirstOut());
                                                   if (start.x == end.x) {
                                                      break collected;
                                                   }

                                                   Distance from = new Distance(start.x, -2000.0D);
                                                   Distance to = new Distance(end.x, 2000.0D);
                                                   tracks.addSegment(groupNode.getFirstIn(), from, to);
                                                   if (stop == 0) {
                                                      break collected;
                                                   }
                                                }

                                                double centerX = this.graph.getCenterX(groupNode);
                                                Distance anchor = new Distance(centerX, -2000.0D);
                                                Arc edge = groupNode.getFirstIn();

                                                while (edge != null) {
                                                   Distance start = this.graph.getSourcePointAbs(edge);
                                                   double x1 = start.x;
                                                   double x2 = anchor.x;
                                                   trackCount = x1 > x2 ? 1 : (x1 == x2 ? 0 : -1);
                                                   if (stop != 0) {
                                                      break upperScan;
                                                   }

                                                   if (trackCount != 0) {
                                                      tracks.addGroupedSegment(edge, group, new Distance(start.x, -2000.0D), anchor);
                                                   }

                                                   edge = edge.getNextIn();
                                                   if (stop != 0) {
                                                      break;
                                                   }
                                                }

                                                Object joinGroup = null;
                                                if (this.sharedJoin) {
                                                   joinGroup = new Object();
                                                }

                                                Arc outEdge = groupNode.getFirstOut();

                                                do {
                                                   if (outEdge == null) {
                                                      break;
                                                   }

                                                   outEdge.getTarget();
                                                   Distance from = new Distance(centerX, -2000.0D);
                                                   Distance end = this.graph.getTargetPointAbs(outEdge);
                                                   double x1 = end.x;
                                                   double x2 = from.x;
                                                   trackCount = x1 > x2 ? 1 : (x1 == x2 ? 0 : -1);
                                                   if (stop != 0) {
                                                      break upperScan;
                                                   }

                                                   if (trackCount != 0) {
                                                      Distance to = new Distance(end.x, 2000.0D);
                                                      if (this.sharedJoin) {
                                                         tracks.addGroupedSegment(outEdge, joinGroup, from, to);
                                                         if (stop != 0) {
                                                            tracks.addSegment(outEdge, from, to);
                                                         }
                                                      } else {
                                                         tracks.addSegment(outEdge, from, to);
                                                      }
                                                   }

                                                   outEdge = outEdge.getNextOut();
                                                } while (stop == 0);
                                             }

                                             nodeSlot = nodeSlot.succ();
                                             if (stop == 0) {
                                                continue;
                                             }
                                          }

                                          tracks.assignTracks();
                                          trackCount = tracks.getTrackCount();
                                          break;
                                       }

                                       int count = trackCount;
                                       margins: {
                                          if (count > 0) {
                                             above = Math.max(above, unit);
                                             below = Math.max(below, unit);
                                             required += (count - 1) * unit + above + below;
                                             if (stop == 0) {
                                                break margins;
                                             }
                                          }

                                          above = 0.0D;
                                          below = 0.0D;
                                          if (nextGap > 0.0D || gapBelow > 0.0D) {
                                             required += unit;
                                          }
                                       }

                                       double base;
                                       if (required < minimum) {
                                          base = targetTop + shift + gapBelow + above + (minimum - required) * 0.5D;
                                          shift += minimum - required;
                                          if (stop != 0) {
                                             base = targetTop + shift + gapBelow + above;
                                          }
                                       } else {
                                          base = targetTop + shift + gapBelow + above;
                                       }

                                       Slot groupSlot = nextSegment.layer.firstSlot();

                                       do {
                                          if (groupSlot == null) {
                                             break routed;
                                          }

                                          Node groupNode = (Node)groupSlot.getValue();
                                          degree = groupNode.getDegree();
                                          skipDegree = 2;
                                          if (stop != 0) {
                                             active = 0;
                                             continue retry;
                                          }

                                          Object group = degree == skipDegree ? null : this.compound.groupOf(groupNode);
                                          placedGroup: {
                                             if (group == null) {
                                                Arc inEdge = groupNode.getFirstIn();
                                                Distance start = this.graph.getSourcePointAbs(inEdge);
                                                Distance end = this.graph.getTargetPointAbs(groupNode.getFirstOut());
                                                this.graph.setNodeCenterXY(groupNode, start.x, base);
                                                if (start.x == end.x) {
                                                   break placedGroup;
                                                }

                                                double y = base + tracks.trackOf(inEdge) * unit;
                                                this.graph.setTargetPointAbs(inEdge, new Distance(start.x, y));
                                                this.graph.setSourcePointAbs(groupNode.getFirstOut(), new Distance(end.x, y));
                                                if (stop == 0) {
                                                   break placedGroup;
                                                }
                                             }

                                             double centerX = this.graph.getCenterX(groupNode);
                                             centered: {
                                                if (tracks.hasGroup(group)) {
                                                   double groupY = base + tracks.groupTrackOf(group) * unit;
                                                   this.graph.setNodeCenterXY(groupNode, centerX, groupY);
                                                   Arc edge = groupNode.getFirstIn();

                                                   do {
                                                      if (edge == null) {
                                                         break centered;
                                                      }

                                                      Distance start = this.graph.getSourcePointAbs(edge);
                                                      double x = start.x;
                                                      comparison = x > centerX ? 1 : (x == centerX ? 0 : -1);
                                                      if (stop != 0) {
                                                         break measured;
                                                      }

                                                      bend: {
                                                         if (comparison != 0) {
                                                            double y = base + tracks.trackOf(edge) * unit;
                                                            this.graph.setTargetPointAbs(edge, new Distance(start.x, y));
                                                            if (stop == 0) {
                                                               break bend;
                                                            }
                                                         }

                                                         this.graph.setTargetPointAbs(edge, new Distance(start.x, groupY));
                                                      }

                                                      edge = edge.getNextIn();
                                                   } while (stop == 0);
                                                }

                                                this.graph.setNodeCenterXY(groupNode, centerX, base);
                                             }

                                             // Out-edges of a group node that end at another x get
                                             // two bends at their track height.
                                             Arc outEdge = groupNode.getFirstOut();

                                             while (outEdge != null) {
                                                outEdge.getTarget();
                                                Distance end = this.graph.getTargetPointAbs(outEdge);
                                                double x = end.x;
                                                comparison = x > centerX ? 1 : (x == centerX ? 0 : -1);
                                                if (stop != 0) {
                                                   break measured;
                                                }

                                                if (comparison != 0) {
                                                   double y = base + tracks.trackOf(outEdge) * unit;
                                                   EdgeList points = this.pointsOf(outEdge);
                                                   points.add(new Distance(centerX, y));
                                                   points.add(new Distance(end.x, y));
                                                }

                                                outEdge = outEdge.getNextOut();
                                                if (stop != 0) {
                                                   break;
                                                }
                                             }
                                          }

                                          groupSlot = groupSlot.succ();
                                       } while (stop == 0);
                                    }

                                    // Only a lower group layer: mirror of the upper case, with a
                                    // plain node's out-edge tracked and a group node's edges
                                    // anchored at the bottom.
                                    this.workList.removeSlot(segmentSlot.succ());
                                    Slot nodeSlot = nextSegment.layer.firstSlot();
                                    int trackCount;

                                    lowerScan:
                                    while (true) {
                                       if (nodeSlot != null) {
                                          Node groupNode = (Node)nodeSlot.getValue();
                                          degree = groupNode.getDegree();
                                          skipDegree = 2;
                                          if (stop != 0) {
                                             active = 0;
                                             continue retry;
                                          }

                                          Object group = degree == skipDegree ? null : this.compound.groupOf(groupNode);
                                          collected: {
                                             if (group == null) {
                                                Distance start = this.graph.getSourcePointAbs(groupNode.getFirstIn());
                                                Distance end = this.graph.getTargetPointAbs(groupNode.getFirstOut());
                                                if (start.x == end.x) {
                                                   break collected;
                                                }

                                                Distance from = new Distance(start.x, -2000.0D);
                                                Distance to = new Distance(end.x, 2000.0D);
                                                tracks.addSegment(groupNode.getFirstOut(), from, to);
                                                if (stop == 0) {
                                                   break collected;
                                                }
                                             }

                                             double centerX = this.graph.getCenterX(groupNode);
                                             Distance anchor = new Distance(centerX, 2000.0D);
                                             Arc edge = groupNode.getFirstOut();

                                             while (edge != null) {
                                                Distance end = this.graph.getTargetPointAbs(edge);
                                                double x1 = anchor.x;
                                                double x2 = end.x;
                                                trackCount = x1 > x2 ? 1 : (x1 == x2 ? 0 : -1);
                                                if (stop != 0) {
                                                   break lowerScan;
                                                }

                                                if (trackCount != 0) {
                                                   tracks.addGroupedSegment(edge, group, anchor, new Distance(end.x, 2000.0D));
                                                }

                                                edge = edge.getNextOut();
                                                if (stop != 0) {
                                                   break;
                                                }
                                             }

                                             Object joinGroup = null;
                                             if (this.sharedJoin) {
                                                joinGroup = new Object();
                                             }

                                             Arc inEdge = groupNode.getFirstIn();

                                             do {
                                                if (inEdge == null) {
                                                   break;
                                                }

                                                inEdge.getSource();
                                                Distance to = new Distance(centerX, 2000.0D);
                                                Distance start = this.graph.getSourcePointAbs(inEdge);
                                                double x1 = start.x;
                                                double x2 = to.x;
                                                trackCount = x1 > x2 ? 1 : (x1 == x2 ? 0 : -1);
                                                if (stop != 0) {
                                                   break lowerScan;
                                                }

                                                if (trackCount != 0) {
                                                   Distance from = new Distance(start.x, -2000.0D);
                                                   if (this.sharedJoin) {
                                                      tracks.addGroupedSegment(inEdge, joinGroup, from, to);
                                                      if (stop != 0) {
                                                         tracks.addSegment(inEdge, from, to);
                                                      }
                                                   } else {
                                                      tracks.addSegment(inEdge, from, to);
                                                   }
                                                }

                                                inEdge = inEdge.getNextIn();
                                             } while (stop == 0);
                                          }

                                          nodeSlot = nodeSlot.succ();
                                          if (stop == 0) {
                                             continue;
                                          }
                                       }

                                       tracks.assignTracks();
                                       trackCount = tracks.getTrackCount();
                                       break;
                                    }

                                    int count = trackCount;
                                    // Only the upper margin moves base here; both margins add to
                                    // required.
                                    double aboveMargin;
                                    margins: {
                                       if (count > 0) {
                                          aboveMargin = Math.max(above, unit);
                                          required += (count - 1) * unit + aboveMargin + Math.max(below, unit);
                                          if (stop == 0) {
                                             break margins;
                                          }
                                       }

                                       aboveMargin = 0.0D;
                                       double belowMargin = 0.0D;
                                       if (nextGap > 0.0D || gapBelow > 0.0D) {
                                          required += unit;
                                       }
                                    }

                                    double base;
                                    if (required < minimum) {
                                       base = targetTop + shift + gapBelow + aboveMargin + (minimum - required) * 0.5D;
                                       shift += minimum - required;
                                       if (stop != 0) {
                                          base = targetTop + shift + gapBelow + aboveMargin;
                                       }
                                    } else {
                                       base = targetTop + shift + gapBelow + aboveMargin;
                                    }

                                    Slot groupSlot = nextSegment.layer.firstSlot();

                                    do {
                                       if (groupSlot == null) {
                                          break;
                                       }

                                       Node groupNode = (Node)groupSlot.getValue();
                                       degree = groupNode.getDegree();
                                       skipDegree = 2;
                                       if (stop != 0) {
                                          active = 0;
                                          continue retry;
                                       }

                                       Object group = degree == skipDegree ? null : this.compound.groupOf(groupNode);
                                       placedGroup: {
                                          if (group == null) {
                                             Arc outEdge = groupNode.getFirstOut();
                                             Distance end = this.graph.getTargetPointAbs(outEdge);
                                             Distance start = this.graph.getSourcePointAbs(groupNode.getFirstIn());
                                             this.graph.setNodeCenterXY(groupNode, start.x, base);
                                             if (start.x == end.x) {
                                                break placedGroup;
                                             }

                                             double y = base + tracks.trackOf(outEdge) * unit;
                                             this.graph.setTargetPointAbs(groupNode.getFirstIn(), new Distance(start.x, y));
                                             this.graph.setSourcePointAbs(outEdge, new Distance(end.x, y));
                                             if (stop == 0) {
                                                break placedGroup;
                                             }
                                          }

                                          double centerX = this.graph.getCenterX(groupNode);
                                          centered: {
                                             if (tracks.hasGroup(group)) {
                                                double groupY = base + tracks.groupTrackOf(group) * unit;
                                                this.graph.setNodeCenterXY(groupNode, centerX, groupY);
                                                Arc edge = groupNode.getFirstOut();

                                                do {
                                                   if (edge == null) {
                                                      break centered;
                                                   }

                                                   Distance end = this.graph.getTargetPointAbs(edge);
                                                   double x = end.x;
                                                   comparison = x > centerX ? 1 : (x == centerX ? 0 : -1);
                                                   if (stop != 0) {
                                                      break measured;
                                                   }

                                                   bend: {
                                                      if (comparison != 0) {
                                                         double y = base + tracks.trackOf(edge) * unit;
                                                         this.graph.setSourcePointAbs(edge, new Distance(end.x, y));
                                                         if (stop == 0) {
                                                            break bend;
                                                         }
                                                      }

                                                      this.graph.setSourcePointAbs(edge, new Distance(end.x, groupY));
                                                   }

                                                   edge = edge.getNextOut();
                                                } while (stop == 0);
                                             }

                                             this.graph.setNodeCenterXY(groupNode, centerX, base);
                                          }

                                          Arc inEdge = groupNode.getFirstIn();

                                          while (inEdge != null) {
                                             inEdge.getSource();
                                             Distance start = this.graph.getSourcePointAbs(inEdge);
                                             double x = start.x;
                                             comparison = x > centerX ? 1 : (x == centerX ? 0 : -1);
                                             if (stop != 0) {
                                                break measured;
                                             }

                                             if (comparison != 0) {
                                                double y = base + tracks.trackOf(inEdge) * unit;
                                                EdgeList points = this.pointsOf(inEdge);
                                                points.add(new Distance(start.x, y));
                                                points.add(new Distance(centerX, y));
                                             }

                                             inEdge = inEdge.getNextIn();
                                             if (stop != 0) {
                                                break;
                                             }
                                          }
                                       }

                                       groupSlot = groupSlot.succ();
                                    } while (stop == 0);
                                 }

                                 // The running shift grows by the required gap plus targetTop -
                                 // maxBottom before the target layer is processed.
                                 shift += required + (targetTop - maxBottom);
                              }

                              if (stop != 0) {
                                 break;
                              }

                              break spacing;
                           }

                           lower = skipDegree;
                           upper = degree;
                           active = 1;
                        }
                     }

                     // Last layer: its bottom grows to at least nodeSpacing below the boxes.
                     // Example: nodeSpacing 20 and gapBelow 5 add 15.
                     double limit = this.nodeSpacing;
                     comparison = gapBelow < limit ? -1 : (gapBelow == limit ? 0 : 1);
                  }

                  double padding = comparison < 0 ? this.nodeSpacing - gapBelow : 0.0D;
                  segment.bottom += padding;
               }

               segmentSlot = segmentSlot.succ();
               layerIndex++;
               if (stop == 0) {
                  continue;
               }

               // After every layer has moved, the port router applies its routes and routes its
               // arcs once.
               this.portRouter.applyRoutes();
               this.portRouter.routeArcs();
               firstSlot = this.workList.firstSlot();
            }
         } else {
            this.portRouter.applyRoutes();
            this.portRouter.routeArcs();
            firstSlot = this.workList.firstSlot();
         }

         // The second pass starts again from the first segment left in workList.
         segmentSlot = firstSlot;
         phase = 0;
         break;
      }

      // attach the edges to the sides of their nodes
      finish:
      while (true) {
         if (phase != 0) {
            SegmentInfo segment = (SegmentInfo)current;
            Bundle layer = segment.layer;
            // The layer's outer limits including padding; the end bends are placed on them.
            double lowerEdge = segment.bottom + segment.bottomPadding;
            double upperEdge = segment.top - segment.topPadding;
            if (stop != 0) {
               break;
            }

            Slot nodeSlot = layer.firstSlot();

            while (nodeSlot != null) {
               Node node = (Node)nodeSlot.getValue();
               current = this.edgeEndpoints.get(node);
               if (stop != 0) {
                  phase = 1;
                  continue finish;
               }

               done: {
                  if (current == null) {
                     SideRing ring = (SideRing)this.nodeSegments.get(node);
                     int comparison;
                     fallback: {
                        if (ring != null) {
                           // The ring's corners follow the box to its final position before any
                           // lane point is computed.
                           ring.updateCorners(this.graph.nodeBoxOf(node));
                           if (!this.compact) {
                              // In non-compact mode, an in-edge on the top middle lane ending more
                              // than 12 below the upper limit gets a bend on that limit. Example:
                              // upperEdge 100 with an end at 115 gets a bend at (x, 100); an end
                              // at 110 gets none.
                              Slot laneSlot = ring.sideMiddle(0).items.firstSlot();

                              while (laneSlot != null) {
                                 Arc edge = (Arc)laneSlot.getValue();
                                 Distance end = this.graph.getTargetPointAbs(edge);
                                 double limit = upperEdge + 12.0D;
                                 double y = end.y;
                                 comparison = limit < y ? -1 : (limit == y ? 0 : 1);
                                 if (stop != 0) {
                                    break fallback;
                                 }

                                 if (comparison < 0) {
                                    this.pointsOf(edge).addLast(new Distance(end.x, upperEdge));
                                 }

                                 laneSlot = laneSlot.succ();
                                 if (stop != 0) {
                                    break;
                                 }
                              }

                              // The bottom middle lane works the same way: a start whose y is more
                              // than 12 less than the lower limit gets a bend on that limit.
                              Slot bottomSlot = ring.sideMiddle(2).items.firstSlot();

                              do {
                                 if (bottomSlot == null) {
                                    break;
                                 }

                                 Arc edge = (Arc)bottomSlot.getValue();
                                 Distance start = this.graph.getSourcePointAbs(edge);
                                 double limit = lowerEdge - 12.0D;
                                 double y = start.y;
                                 comparison = limit > y ? 1 : (limit == y ? 0 : -1);
                                 if (stop != 0) {
                                    break fallback;
                                 }

                                 if (comparison > 0) {
                                    this.pointsOf(edge).addFirst(new Distance(start.x, lowerEdge));
                                 }

                                 bottomSlot = bottomSlot.succ();
                              } while (stop == 0);
                           }

                           // Out-ends on side 0 and in-ends on side 2 get the three-bend
                           // reattachment that runs along their lane; side 1 and side 3 ends get
                           // the two-bend one. Every one of them is moved off its proxy here.
                           this.reattachSourcesWithBend(node, ring.sideStart(0), lowerEdge);
                           this.reattachSourcesWithBend(node, ring.sideEnd(0), lowerEdge);
                           this.reattachTargetsWithBend(node, ring.sideStart(2), upperEdge);
                           this.reattachTargetsWithBend(node, ring.sideEnd(2), upperEdge);
                           this.reattachSources(node, ring.sideEnd(1), lowerEdge);
                           this.reattachTargets(node, ring.sideStart(1), upperEdge);
                           this.reattachSources(node, ring.sideStart(3), lowerEdge);
                           this.reattachTargets(node, ring.sideEnd(3), upperEdge);
                           if (stop == 0) {
                              break done;
                           }
                        }

                        // A node without a ring, that is a split node, gets the same end bends for
                        // all its edges unless compact mode is on.
                        comparison = this.compact ? 1 : 0;
                     }

                     straight:
                     while (comparison == 0) {
                        Arc edge = node.getFirstIn();

                        while (true) {
                           if (edge != null) {
                              Distance end = this.graph.getTargetPointAbs(edge);
                              double limit = upperEdge + 12.0D;
                              double y = end.y;
                              comparison = limit < y ? -1 : (limit == y ? 0 : 1);
                              if (stop != 0) {
                                 break;
                              }

                              if (comparison < 0) {
                                 this.pointsOf(edge).addLast(new Distance(end.x, upperEdge));
                              }

                              edge = edge.getNextIn();
                              if (stop == 0) {
                                 continue;
                              }
                           }

                           Arc outEdge = node.getFirstOut();

                           do {
                              if (outEdge == null) {
                                 break;
                              }

                              Distance start = this.graph.getSourcePointAbs(outEdge);
                              double limit = lowerEdge - 12.0D;
                              double y = start.y;
                              comparison = limit > y ? 1 : (limit == y ? 0 : -1);
                              if (stop != 0) {
                                 continue straight;
                              }

                              if (comparison > 0) {
                                 this.pointsOf(outEdge).addFirst(new Distance(start.x, lowerEdge));
                              }

                              outEdge = outEdge.getNextOut();
                           } while (stop == 0);

                           break straight;
                        }
                     }
                  }
               }

               nodeSlot = nodeSlot.succ();
               if (stop != 0) {
                  break;
               }
            }

            segmentSlot = segmentSlot.succ();
            if (stop == 0) {
               phase = 0;
               continue;
            }
         } else if (segmentSlot != null) {
            current = segmentSlot.getValue();
            phase = 1;
            continue;
         }

         // The router finishes and applies its segments before the collected bends are appended.
         this.router.finishRouting();
         this.router.applySegments(this.workList);
         break;
      }

      // Each edge's bend list is appended to its path in list order; edges are visited in the
      // map's order, which has no effect since each list only touches its own edge.
      entries:
      for (Map.Entry entry : (Set<Map.Entry>)this.pendingSegments.entrySet()) {
         Arc edge = (Arc)entry.getKey();
         EdgeList points = (EdgeList)entry.getValue();
         Polyline path = this.graph.getEdgeLayout(edge);

         rescan:
         while (true) {
            Slot pointSlot = points.firstSlot();

            do {
               if (pointSlot == null) {
                  continue entries;
               }

               Distance point = (Distance)pointSlot.getValue();
               path.addPoint(point.x, point.y);
               pointSlot = pointSlot.succ();
               if (stop != 0) {
                  continue rescan;
               }

               if (stop != 0) {
                  return;
               }
            } while (stop == 0);

            break;
         }

         break;
      }

      // Clearing pendingSegments ends bend collection; nodeSegments and the tracked maps are
      // released here, while edgeEndpoints is left for dispose.
      this.pendingSegments = null;
      this.graph.releaseMap(this.nodeSegments);
      this.graph.releaseMap(this.trackedSources);
      this.graph.releaseMap(this.trackedTargets);
   }

   /**
    * Moves each source end in the lane from its proxy back to node, then removes the proxy. The
    * end gets its saved offset when fixed, else the lane's next point, and two bends go in front
    * of the path so it runs from the port level across to the proxy's x and on to edgeY.
    */
   private void reattachSources(Node node, Lane lane, double edgeY) {
      int stop = ChildRequest.guard;
      Slot slot = lane.items.firstSlot();

      while (slot != null) {
         Arc edge = (Arc)slot.getValue();
         EdgeList points = this.pointsOf(edge);
         Node proxy = edge.getSource();
         // x is read while the proxy is still the source, so it is the column the edge used.
         double x = this.graph.getSourcePointAbs(edge).x;
         this.graph.changeEdge(edge, node, edge.getTarget());
         double y;
         Distance point;
         if (this.isSourceFixed(edge)) {
            this.graph.setEdgeSourcePoint(edge, (Distance)this.trackedSources.get(edge));
            y = this.graph.getSourcePointAbs(edge).y;
            if (stop != 0) {
               point = lane.computePoint(lane.advance(), 0.0D);
               this.graph.setSourcePointAbs(edge, point);
               y = point.y;
            }
         } else {
            point = lane.computePoint(lane.advance(), 0.0D);
            this.graph.setSourcePointAbs(edge, point);
            y = point.y;
         }

         // addFirst in this order leaves (x, y) before (x, edgeY).
         points.addFirst(new Distance(x, edgeY));
         points.addFirst(new Distance(x, y));
         this.graph.removeNode(proxy);
         slot = slot.succ();
         if (stop != 0) {
            break;
         }
      }

   }

   /**
    * Mirror for target ends: the bends go at the back of the path, from edgeY to the port level.
    */
   private void reattachTargets(Node node, Lane lane, double edgeY) {
      int stop = ChildRequest.guard;
      Slot slot = lane.items.firstSlot();

      while (slot != null) {
         Arc edge = (Arc)slot.getValue();
         EdgeList points = this.pointsOf(edge);
         Node proxy = edge.getTarget();
         double x = this.graph.getTargetPointAbs(edge).x;
         this.graph.changeEdge(edge, edge.getSource(), node);
         double y;
         Distance point;
         if (this.isTargetFixed(edge)) {
            this.graph.setEdgeTargetPoint(edge, (Distance)this.trackedTargets.get(edge));
            y = this.graph.getTargetPointAbs(edge).y;
            if (stop != 0) {
               point = lane.computePoint(lane.advance(), 0.0D);
               this.graph.setTargetPointAbs(edge, point);
               y = point.y;
            }
         } else {
            point = lane.computePoint(lane.advance(), 0.0D);
            this.graph.setTargetPointAbs(edge, point);
            y = point.y;
         }

         // addLast in this order leaves (x, edgeY) before (x, y).
         points.addLast(new Distance(x, edgeY));
         points.addLast(new Distance(x, y));
         this.graph.removeNode(proxy);
         slot = slot.succ();
         if (stop != 0) {
            break;
         }
      }

   }

   /**
    * Like reattachSources with a third bend: the path leaves the port at portX, runs at the lane's
    * height laneY to the proxy's x, then on to edgeY.
    */
   private void reattachSourcesWithBend(Node node, Lane lane, double edgeY) {
      int stop = ChildRequest.guard;
      Slot slot = lane.items.firstSlot();

      while (slot != null) {
         Arc edge = (Arc)slot.getValue();
         EdgeList points = this.pointsOf(edge);
         // laneY is taken from the lane's next cursor before advance moves it.
         double laneY = lane.computeRelativeY(0.0D, lane.nextCursor());
         Node proxy = edge.getSource();
         double x = this.graph.getSourcePointAbs(edge).x;
         this.graph.changeEdge(edge, node, edge.getTarget());
         double portX;
         Distance point;
         if (this.isSourceFixed(edge)) {
            this.graph.setEdgeSourcePoint(edge, (Distance)this.trackedSources.get(edge));
            portX = this.graph.getSourcePointAbs(edge).x;
            if (stop != 0) {
               point = lane.computePoint(lane.advance(), 0.0D);
               this.graph.setSourcePointAbs(edge, point);
               portX = point.x;
            }
         } else {
            point = lane.computePoint(lane.advance(), 0.0D);
            this.graph.setSourcePointAbs(edge, point);
            portX = point.x;
         }

         // The front of the path ends up as (portX, laneY), (x, laneY), (x, edgeY).
         points.addFirst(new Distance(x, edgeY));
         points.addFirst(new Distance(x, laneY));
         points.addFirst(new Distance(portX, laneY));
         this.graph.removeNode(proxy);
         slot = slot.succ();
         if (stop != 0) {
            break;
         }
      }

   }

   /**
    * Mirror for target ends; the back of the path ends up as (x, edgeY), (x, laneY), (portX,
    * laneY).
    */
   private void reattachTargetsWithBend(Node node, Lane lane, double edgeY) {
      int stop = ChildRequest.guard;
      Slot slot = lane.items.firstSlot();

      while (slot != null) {
         Arc edge = (Arc)slot.getValue();
         EdgeList points = this.pointsOf(edge);
         double laneY = lane.computeRelativeY(0.0D, lane.nextCursor());
         Node proxy = edge.getTarget();
         double x = this.graph.getTargetPointAbs(edge).x;
         this.graph.changeEdge(edge, edge.getSource(), node);
         double portX;
         Distance point;
         if (this.isTargetFixed(edge)) {
            this.graph.setEdgeTargetPoint(edge, (Distance)this.trackedTargets.get(edge));
            portX = this.graph.getTargetPointAbs(edge).x;
            if (stop != 0) {
               point = lane.computePoint(lane.advance(), 0.0D);
               this.graph.setTargetPointAbs(edge, point);
               portX = point.x;
            }
         } else {
            point = lane.computePoint(lane.advance(), 0.0D);
            this.graph.setTargetPointAbs(edge, point);
            portX = point.x;
         }

         points.addLast(new Distance(x, edgeY));
         points.addLast(new Distance(x, laneY));
         points.addLast(new Distance(portX, laneY));
         this.graph.removeNode(proxy);
         slot = slot.succ();
         if (stop != 0) {
            break;
         }
      }

   }

   /**
    * Creates an edge's extra bend list on first use. The list is only added to the edge's path at
    * the end of initBounds, front to back, so the bends at the source end go to its front and those
    * at the target end to its back.
    */
   private EdgeList pointsOf(Arc edge) {
      // pendingSegments exists only during initBounds; a call at any other time throws
      // NullPointerException.
      EdgeList points = (EdgeList)this.pendingSegments.get(edge);
      if (points == null) {
         points = new EdgeList();
         this.pendingSegments.put(edge, points);
      }

      return points;
   }

   /**
    * Writes positions for the ends in a router lane. Hidden edges are put back for the update and
    * hidden again. Each free end at node takes the lane's next point; fixed ends keep theirs and
    * do not advance the lane.
    */
   private void routeRowBounds(Lane lane, Node node) {
      int stop = ChildRequest.guard;
      int hidden = 0;
      Slot slot = lane.items.firstSlot();

      while (slot != null) {
         Arc edge = (Arc)slot.getValue();
         if (!this.graph.containsArc(edge)) {
            this.graph.reInsertEdge(edge);
            hidden = 1;
         }

         placed: {
            if (edge.getSource() == node) {
               if (this.isSourceFixed(edge)) {
                  break placed;
               }

               this.graph.setSourcePointAbs(edge, lane.computePoint(lane.advance(), 0.0D));
               if (stop == 0) {
                  break placed;
               }
            }

            if (!this.isTargetFixed(edge)) {
               this.graph.setTargetPointAbs(edge, lane.computePoint(lane.advance(), 0.0D));
            }
         }

         if (hidden != 0) {
            hidden = 0;
            this.graph.hideEdge(edge);
         }

         slot = slot.succ();
         if (stop != 0) {
            break;
         }
      }

   }

   /**
    * Spreads the free ends of a middle lane evenly between fixed ends: the first stretch runs from
    * the lane start to the first fixed end, each later one from a fixed end to the next, and the
    * last to the lane end. Example: three free ends on a lane from 0 to 60 with no fixed end get
    * spacing 30, at 0, 30 and 60.
    */
   private void distributeRow(Lane lane, Node node) {
      int stop = ChildRequest.guard;
      if (lane.items.size() < 1) {
         return;
      }

      int[] skipped = new int[1];
      double[] bounds = new double[2];
      double low = lane.baseOffset;
      double high = lane.lastPosition();
      Slot previous = null;
      Slot fixed = this.findFixedSlot(lane.items.firstSlot(), node, skipped);
      // free counts the free ends before the first fixed one; with no fixed end it is one less
      // than the item count, so the first and last ends land on the lane's two ends. Example: two
      // free ends then a fixed one at 40, on a lane from 0, get spacing 20, at 0 and 20.
      int free = skipped[0] - (fixed != null ? 0 : 1);
      bounds[0] = low;
      bounds[1] = high;
      this.boundsBetween(previous, fixed, lane, node, bounds);
      if (free > 0) {
         lane.spacing = (bounds[1] - bounds[0]) / free;
      }

      lane.setBaseOffset(bounds[0]);
      int hidden = 0;
      Slot slot = lane.items.firstSlot();

      // free ports are spread evenly between the fixed ports around them
      while (slot != null) {
         Arc edge = (Arc)slot.getValue();
         if (!this.graph.containsArc(edge)) {
            this.graph.reInsertEdge(edge);
            hidden = 1;
         }

         placed: {
            if (edge.getSource() == node) {
               // At a fixed end the next stretch is set up: gaps is the number of free ends up to
               // the next fixed end, plus one when there is one, so free ends sit strictly between
               // two fixed ones; without a next fixed end the last free end lands on the lane end.
               if (this.isSourceFixed(edge)) {
                  Slot from = slot;
                  Slot to = this.findFixedSlot(slot.succ(), node, skipped);
                  int gaps = skipped[0] + (from != null ? 1 : 0) + (to != null ? 1 : 0) - 1;
                  bounds[0] = low;
                  bounds[1] = high;
                  this.boundsBetween(from, to, lane, node, bounds);
                  if (gaps <= 0) {
                     break placed;
                  }

                  lane.spacing = (bounds[1] - bounds[0]) / gaps;
                  lane.setBaseOffset(bounds[0] + lane.spacing);
                  if (stop == 0) {
                     break placed;
                  }
               }

               this.graph.setSourcePointAbs(edge, lane.computePoint(lane.advance(), 0.0D));
               if (stop == 0) {
                  break placed;
               }
            }

            if (this.isTargetFixed(edge)) {
               Slot from = slot;
               Slot to = this.findFixedSlot(slot.succ(), node, skipped);
               int gaps = skipped[0] + (from != null ? 1 : 0) + (to != null ? 1 : 0) - 1;
               bounds[0] = low;
               bounds[1] = high;
               this.boundsBetween(from, to, lane, node, bounds);
               if (gaps > 0) {
                  lane.spacing = (bounds[1] - bounds[0]) / gaps;
                  lane.setBaseOffset(bounds[0] + lane.spacing);
                  if (stop != 0) {
                     this.graph.setTargetPointAbs(edge, lane.computePoint(lane.advance(), 0.0D));
                  }
               }
            } else {
               this.graph.setTargetPointAbs(edge, lane.computePoint(lane.advance(), 0.0D));
            }
         }

         if (hidden != 0) {
            hidden = 0;
            this.graph.hideEdge(edge);
         }

         slot = slot.succ();
         if (stop != 0) {
            break;
         }
      }

   }

   /**
    * Converts the end points at node of the edges in the two slots into lane offsets; a null slot
    * leaves the caller's bound as it was.
    */
   private void boundsBetween(Slot from, Slot to, Lane lane, Node node, double[] bounds) {
      if (to != null) {
         Arc edge = (Arc)to.getValue();
         Distance point = node == edge.getSource() ? this.graph.getSourcePointAbs(edge) : this.graph.getTargetPointAbs(edge);
         bounds[1] = lane.mapOffset(point.x, point.y);
      }

      if (from != null) {
         Arc edge = (Arc)from.getValue();
         Distance point = node == edge.getSource() ? this.graph.getSourcePointAbs(edge) : this.graph.getTargetPointAbs(edge);
         bounds[0] = lane.mapOffset(point.x, point.y);
      }

   }

   /**
    * Returns the first slot from slot onwards whose end at node is fixed, with skipped[0] set to
    * the number of free slots before it. When none is fixed it returns null, with skipped[0] set
    * to the number of slots walked.
    */
   private Slot findFixedSlot(Slot slot, Node node, int[] skipped) {
      int stop = ChildRequest.guard;
      if (slot == null) {
         skipped[0] = 0;
         return null;
      }

      Arc edge = (Arc)slot.getValue();
      boolean fixed = edge.getSource() == node ? this.isSourceFixed(edge) : this.isTargetFixed(edge);
      if (fixed) {
         skipped[0] = 0;
         return slot;
      }

      int count = 0;

      while (!fixed) {
         slot = slot.succ();
         count++;
         Slot found = slot;

         while (true) {
            if (found == null) {
               skipped[0] = count;
               return null;
            }

            Arc next = (Arc)slot.getValue();
            fixed = next.getSource() == node ? this.isSourceFixed(next) : this.isTargetFixed(next);
            if (!fixed) {
               break;
            }

            skipped[0] = count;
            found = slot;
            if (stop == 0) {
               return found;
            }
         }
      }

      return null;
   }

   public NodeList getRoutedEdges() {
      return this.router.getRoutedEdges();
   }

   private PortConstraint nodeConstraintOf(Node node) {
      if (this.hasSingleOut(node)) {
         return this.sourceLabelOf(node.getFirstOut());
      }

      return this.targetLabelOf(node.getFirstIn());
   }

   /**
    * Without a source label map every edge reports the same default; with one, an edge without an
    * entry reports null, which callers treat as free.
    */
   PortConstraint sourceLabelOf(Arc edge) {
      if (this.sourceLabels == null) {
         return defaultLabelTwo;
      }

      return (PortConstraint)this.sourceLabels.get(edge);
   }

   /**
    * Same rule for target ends, with its own default.
    */
   PortConstraint targetLabelOf(Arc edge) {
      if (this.targetLabels == null) {
         return defaultLabelOne;
      }

      return (PortConstraint)this.targetLabels.get(edge);
   }

   /**
    * Fixed means a strong constraint; a null edge or a missing constraint counts as free.
    */
   private boolean isSourceFixed(Arc edge) {
      if (edge == null) {
         return false;
      }

      PortConstraint label = this.sourceLabelOf(edge);
      return label != null && label.isStrong();
   }

   private boolean isTargetFixed(Arc edge) {
      if (edge == null) {
         return false;
      }

      PortConstraint label = this.targetLabelOf(edge);
      return label != null && label.isStrong();
   }

   private boolean hasSingleOut(Node node) {
      return node.getOutDegree() == 1;
   }

   private boolean hasSingleIn(Node node) {
      return node.getInDegree() == 1;
   }

   private int countSingleIn(Bundle layer) {
      int stop = ChildRequest.guard;
      int count = 0;
      Slot slot = layer.firstSlot();
      int single;

      while (slot != null) {
         single = this.hasSingleIn((Node)slot.getValue()) ? 1 : 0;
         if (stop != 0) {
            return single;
         }

         if (single != 0) {
            count++;
         }

         slot = slot.succ();
         if (stop != 0) {
            break;
         }
      }

      single = count;
      return single;
   }

   public double getNodeSpacing() {
      return this.nodeSpacing;
   }

   /**
    * Also passed to the edge router and, as its gap, to the port router; both must still exist.
    */
   public void setNodeSpacing(double nodeSpacing) {
      this.nodeSpacing = nodeSpacing;
      this.router.setNodeSpacing(nodeSpacing);
      this.portRouter.setGap(nodeSpacing);
   }

   /**
    * Read only by initBounds, for the minimum gap between layers.
    */
   public void setEdgeSpacing(double edgeSpacing) {
      this.edgeSpacing = edgeSpacing;
   }

   public boolean isSharedJoin() {
      return this.sharedJoin;
   }

   /**
    * Read in initBounds when group-layer segments are added to the track assigner.
    */
   public void setSharedJoin(boolean sharedJoin) {
      this.sharedJoin = sharedJoin;
   }
}
