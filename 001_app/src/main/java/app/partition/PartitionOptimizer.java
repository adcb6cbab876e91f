/*
 * Splits a graph into parts by removing one arc at a time, and keeps the assignment with the
 * highest modularity among those whose part count lies in a requested range. optimizePartition
 * groups nodes by part number, has Refiner weight each part's arcs and keeps one best-arc record
 * per part. Each round removes the heaviest recorded arc, moves the nodes cut off from their part
 * into a new part, scores the result and reweights the affected part. Finally every removed arc is
 * put back and the best assignment is written into the node map.
 */
package app.partition;

import java.util.ArrayList;
import java.util.List;
import app.config.IntMaps;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/*  Splits a graph into parts by repeatedly removing the best weighted edge
 *  and keeps the assignment with the highest modularity  */
class PartitionOptimizer {
    /**
     * Zeroes the weight of every listed arc with an endpoint of degree 1, so under the strict
     * comparisons below such an arc wins only when no arc outweighs zero.
     */
    private static void setLeafWeights(List edges, CapacityMap weights) {
        for (Arc edge: (List<Arc>) edges) {
			if ((edge.getSource().getDegree() == 1) || 
					(edge.getTarget().getDegree() == 1)) {
				weights.set(edge, 0.0);				
			}
        }
    }   
    
    /**
     * Puts back into g each edge of the array that g no longer holds. Edges outside the array are
     * left as they are.
     */
    private void removeEdgesNotIn(Graph g, Arc[] edges) {
    	// Restores arcs in reverse array order; optimizePartition calls it to undo every removeArc
    	// of its loop.
    	for (int i = edges.length - 1; i >= 0; --i)
    		if (!g.containsArc(edges[i]))
    			g.reInsertEdge(edges[i]);
    }
    
    /**
     * Copies the int value of every node of g; used both to save the best assignment and to
     * restore it into a.
     */
    private void copyIntValues(Graph g, IntMap from, IntMap to) {
        for (NodeIterator nIt = g.nodes(); nIt.hasNext(); nIt.next()) {
   		 	to.setInt(nIt.getFirst(), from.getInt(nIt.getFirst()));
		}
    }
    
    /**
     * For each node, collects the arcs reached from its first outgoing arc by following
     * nextOut until null. An empty node list gives an empty list.
     */
    private static ArrayList flattenChains(List keptChains) {
        ArrayList edges = new ArrayList();
        // Given the nodes of one part, the result is that part's outgoing arcs, the set the
        // refiner weights and the edge search scans.
        for (Node kept: (List<Node>) keptChains) {
        	Arc arc = kept.getFirstOut();
			while (arc != null) {
				edges.add(arc);
				arc = arc.nextOut();
			}       
        }
        return edges;
    }
    
    private void setAllWeights(List edges, CapacityMap weights) {
        for (Object edge: edges) {
			weights.set(edge, 0.0);
        }
    }
    
    /**
     * Shallow copy, so assignCluster can remove nodes from the part list in y while iterating over
     * this copy.
     */
    private ArrayList copyList(ArrayList a) {
        ArrayList b = new ArrayList();
        for (Object o: a) {
			b.add(o);
        }
        return b;
    }
    
    /**
     * Builds wSize lists and puts each node into the list at its int value in a, so values must
     * lie in 0..wSize-1; with a single part every node goes to list 0 without reading a.
     */
    private List groupByValue(Graph g, IntMap a, int wSize) {
        ArrayList w = new ArrayList();
        Object node;
        for (int i = 0; i < wSize; ++i)
            w.add(new ArrayList());
        if (wSize == 1) {
            for (NodeIterator nIt = g.nodes(); nIt.hasNext(); nIt.next()) {
                node = ((ArrayList) w.get(0));
                ((ArrayList) node).add(nIt.getFirst());
            }
        } else {
            for (NodeIterator nIt = g.nodes(); nIt.hasNext(); nIt.next()) {
                node = w.get(a.getInt(nIt.getFirst()));
                ((ArrayList) node).add(nIt.getFirst());
            }
        }
        return w;
    }
    
    private double computeModularity(Arc[] edges, IntMap a, int partCount, boolean weighted) {
        double[][] p = new double[partCount][partCount];
        // Count edges between parts
        if (weighted) {
	        for (int i = edges.length - 1; i >= 0; --i) {
	            int ni = a.getInt(edges[i].getSource());
	            int nj = a.getInt(edges[i].getTarget());
	            p[ni][nj]++; 
	        }
        }
        // Each arc adds to both directions, so an arc inside part i adds 2 to p[i][i], halved back
        // to 1 below.
        for (int i = edges.length - 1; i >= 0; --i) {
            int ni = a.getInt(edges[i].getSource());
            int nj = a.getInt(edges[i].getTarget());
            p[ni][nj]++;
            p[nj][ni]++;        
        }
        for (int i = partCount - 1; i >= 0; --i)
        	p[i][i] = p[i][i] / 2.0f;
        
        double trace = 0.0f;
        double rankSums = 0.0f;
        double row;
        double col;
        // Example, unweighted, 3 arcs: one inside part 0, one inside part 1, one between them
        // gives diagonal 1 and 1, rows and columns 2; trace 2/3, rankSums (4+4)/9, result -2/9.
        for (int i = partCount - 1; i >= 0; --i) {
            trace += p[i][i];
            row = 0.0f;
            col = 0.0f;
            for (int k = partCount - 1; k >= 0; --k) {
                row += p[i][k];
                col += p[k][i];
            }            
            rankSums += row * col;
        }
        // Normalize by the edge count
        double edgeCount = edges.length;
        trace /= edgeCount;
        rankSums /= edgeCount * edgeCount;        
        // Edges inside parts minus the sum of row and column products
        return trace - rankSums;
    }
    
    // Moves the nodes that the first node no longer reaches into a new part
    private int assignCluster(Graph g, List hits, IntMap a, List y, int clusterCount) {    		
		// visited is indexed by node index, so indices must be below nodeCount; hits must not be
		// empty.
		boolean[] visited = new boolean[g.nodeCount()];
		Routes.markReachable(g, (Node) hits.get(0), false, visited);
		// At the first unreached node, every unreached node moves to part clusterCount and out of
		// the first node's part list, and clusterCount plus one is returned, so one call adds at
		// most one part.
		for (Node node: (List<Node>) hits) {
			if (!visited[node.getIndex()]) {
				List hit = new ArrayList();
				// This is the live list in y; hits is a copy, so removing from this list does not
				// disturb the loops over hits.
				List cluster = (ArrayList) y.get(a.getInt((Node) hits.get(0)));
				for (Node otherNode: (List<Node>) hits) {
					if (visited[otherNode.getIndex()]) continue;
					a.setInt(otherNode, clusterCount);
					hit.add(otherNode);
					int index = cluster.indexOf(otherNode);
					if (index >= 0) cluster.remove(index);    					
				}
				y.add(hit);
				++clusterCount;
				return clusterCount;
			}
		}
		return clusterCount;
    }
        
    private BoxBuilder findBestEdge(List edges, CapacityMap weights) {
        // Strict comparison keeps the first arc of the heaviest weight; an empty list yields a
        // record with value -1 and no arc.
        double bestWeight = -Double.MAX_VALUE;
        BoxBuilder candidate = new BoxBuilder(null);
        candidate.value = -1;
        for (Arc current: (List<Arc>) edges) {			
			if (weights.getDouble(current) > bestWeight) {
				bestWeight = weights.getDouble(current);
				candidate.value = weights.getDouble(current);
				candidate.arc = current;
			}
        }
        return candidate;
    }
    
    private Arc selectBestEdge(List boxes, List edges, CapacityMap weights, IntMap a, boolean newNode, int selectedNode) {    	
        Arc best = null;
        double bestWeight = -Double.MAX_VALUE;        
        // boxes holds one best-arc record per part; selectedNode -1 marks the first round, where
        // the records are used as given.
        if (selectedNode != -1) {
        	// No split last round: the part's record is recomputed from all of edges.
        	if (!newNode) {
        		bestWeight = -Double.MAX_VALUE;
        		BoxBuilder edge = new BoxBuilder(null);
        		edge.value = -1;        		        		
        		for (Arc current: (List<Arc>) edges) {
    				if (weights.getDouble(current) > bestWeight) {
    					bestWeight = weights.getDouble(current);
    					edge.value = weights.getDouble(current);
    					edge.arc = current;
    				}
    			}
    			boxes.set(selectedNode, edge);
        	} else {
				// After a split, arcs whose source is still in selectedNode refresh that part's
				// record, and the heaviest other arc is appended as a new record.
				bestWeight = -Double.MAX_VALUE;
				double nextWeight = -Double.MAX_VALUE;
				BoxBuilder oldEdge = new BoxBuilder(null);
				BoxBuilder nextEdge = new BoxBuilder(null);
				oldEdge.value = -1;
				nextEdge.value = -1;
				for (Object e: edges) {
					int pos = a.getInt(((Arc) e).getSource());
					if (pos == selectedNode) {
						if (weights.getDouble((Arc) e) > bestWeight) {
							bestWeight = weights.getDouble((Arc) e);
							oldEdge.arc = (Arc) e;
							oldEdge.value = bestWeight;
						}					
					} else if (weights.getDouble((Arc) e) > nextWeight) {
						nextWeight = weights.getDouble((Arc) e);
						nextEdge.arc = (Arc) e;
						nextEdge.value = nextWeight;
					}
				}
				boxes.set(selectedNode, oldEdge);
				boxes.add(nextEdge);
        	}
        }
        bestWeight = -Double.MAX_VALUE;    
		// Heaviest record across all parts wins, the first one on ties.
		for (BoxBuilder record: (List<BoxBuilder>) boxes) {
            if (record.value > bestWeight) {
            	bestWeight = record.value;
                best = record.arc;
            }
		}
        return best;
    }
     
    int optimizePartition(Graph g, IntMap a, int wMin, int wMax, 
    		boolean weighted, Attributes attrs) {
        int minimumCount = wMin;
        int maximumCount = wMax;        
        // Holds the arc count despite its name; with no arcs the result of Routes.componentCount
        // is returned at once.
        int nodeCount = g.edgeCount();
        if (nodeCount == 0) return Routes.componentCount(g, a);        
        Arc[] edges = g.getArcArray();        
        int partCount = Routes.componentCount(g, a);        
        List y = groupByValue(g, a, partCount);
        List selectedSet = new ArrayList();
        double bestModularity = -Double.MAX_VALUE;
        // Best assignment so far; bestCount stays 0 if no part count ever lands in the range.
        IntMap bestAssignment =
        		IntMaps.ofInts(new int[g.nodeCount()]);
        int bestCount = 0;
        // Modularity of the initial assignment
        if (partCount >= minimumCount) {
            bestModularity = 
            		computeModularity(edges, a, partCount, weighted);            
            copyIntValues(g, a, bestAssignment);
            bestCount = partCount;
        }
        CapacityMap weights = g.newCapacityMap();
        ArrayList keptChains = null;
        int selectedNode = -1;
        // Tells selectBestEdge whether the last removal split a part.
        boolean keep = false;
        // Set up for finding best edge in each part 
        for (ArrayList candidate: (List<ArrayList>) y) {
            // After this loop keptChains holds the arcs of the last part visited.
            keptChains = flattenChains(candidate);
            // The refiner variant depends on whether attributes are given
            if (attrs == null) {
	            Refiner.refine(g, candidate, keptChains, 
	            		weights, weighted);
	            // With STOP_EARLY set, the attribute variant also runs here with attrs null, and
	            // only the first part is set up.
	            if (Flags.STOP_EARLY)
		            Refiner.refine(g, candidate, keptChains, 
		            		weights, weighted, attrs);              	            
            } else {
	            Refiner.refine(g, candidate, keptChains, 
		            		weights, weighted, attrs);
            }
            setLeafWeights(keptChains, weights);
            selectedSet.add(findBestEdge(keptChains, weights));
            if (Flags.STOP_EARLY) break;
        }
        Flags config = Flags.forGraph(g);
        // Remove the best edge until done
        do {
        	Arc bestEdge = 
        			selectBestEdge(selectedSet, keptChains, 
        					weights, a, keep, selectedNode);
            // Removed arcs stay in edges, so modularity still counts them and removeEdgesNotIn can
            // put them back.
            g.removeArc(bestEdge);
            // Part that contains the source of the removed edge
            selectedNode = a.getInt(bestEdge.getSource());
            ArrayList newCluster = copyList((ArrayList) y.get(selectedNode));
            int newPartCount = 
            		assignCluster(g, newCluster, a, y, partCount);
            // The count grows only when the removal cut the part in two.
            if (newPartCount > partCount) {
            	keep = true;
            	// Keep the assignment if its modularity is the best so far
            	if (newPartCount >= minimumCount && 
            			newPartCount <= maximumCount) {
        			double modularity = 
        					computeModularity(edges, a, newPartCount, weighted);
        			if (modularity > bestModularity) {
        				bestModularity = modularity;
        				bestCount = newPartCount;
        				copyIntValues(g, a, bestAssignment);
        			}            		
            	}
            	// Updated even outside the range, so the next new part gets the next free number.
            	partCount = newPartCount;
            } else {
            	keep = false;
            }
            // newCluster lists the part's nodes from before the split, so the arcs of both halves
            // are reweighted.
            keptChains = flattenChains(newCluster);
            setAllWeights(keptChains, weights);
            // The refiner variant depends on whether attributes are given
            if (attrs == null) {
	            Refiner.refine(g, newCluster, keptChains, 
	            		weights, weighted);
	            if (Flags.STOP_EARLY)
		            Refiner.refine(g, newCluster, keptChains, 
		            		weights, weighted, attrs);             	            
            } else {
	            Refiner.refine(g, newCluster, keptChains, 
	            		weights, weighted, attrs);
            }
            setLeafWeights(keptChains, weights);
        	// Stops when the flags report done, the maximum count is reached or no arcs remain.
        	if (config.isDone() || 
        			(partCount >= maximumCount) || 
        			(g.edgeCount() == 0))
            break;
        } while (true);
        // Restores the graph's arcs, then writes the best saved assignment into a.
        removeEdgesNotIn(g, edges);
        copyIntValues(g, bestAssignment, a);
        g.disposeCapacityMap(weights);
        return bestCount;
    }

}
