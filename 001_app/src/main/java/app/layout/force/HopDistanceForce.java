/*
 * Sums displacements from the nodes within a set number of graph hops of a node. It walks outwards
 * from the node through its neighbours. Each neighbour is recorded with its hop count the first
 * time it is reached and is queued for further expansion until maxHops. For every reached node
 * other than the start, it adds a term based on the temperature over the gap between the two
 * circles. That term is lowered by decayFactor for each hop beyond the first.
 */
package app.layout.force;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;

class HopDistanceForce implements Force {
    /**
     * Multiplier applied once per hop beyond the first. The default is 0.5.
     */
    private double decayFactor;
    /**
     * 1 gives T/d, 2 gives T²/d², and other values give (T/d)^exponent. The default is 2.
     */
    private int exponent;
    /**
     * The deepest hop that is expanded further. The default of 1 reaches only direct neighbours.
     */
    private int maxHops;

    public int getMaxHops() {
        return this.maxHops;
    }

    public void setMaxHops(int maxHops) {
        this.maxHops = maxHops;
    }

    public int getExponent() {
        return this.exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public double getDecayFactor() {
        return this.decayFactor;
    }

    public void setDecayFactor(double decayFactor) {
        this.decayFactor = decayFactor;
    }

    public HopDistanceForce() {
        this.decayFactor = 0.5d;
        this.exponent = 2;
        this.maxHops = 1;
    }

    public ReadablePosition applyForce(LayoutNodeView node, LayoutContext context, Displacement result) {
        int trace = ForceLayoutSettings.trace;
        LayoutGraphContext graphContext = context.getGraphContext();
        // Both arrays are indexed by Node.getIndex, so every index must be below the graph's node
        // count. They are allocated again on each call.
        boolean[] visited = new boolean[graphContext.getLayoutGraph().nodeCount()];
        int[] hops = new int[graphContext.getLayoutGraph().nodeCount()];
        ReadablePosition position = node.getPosition();
        Node start = node.getNode();
        Bundle queue = new Bundle();
        // result is cleared first, so anything the caller passed in is discarded before the terms
        // are added.
        result.reset();
        // The start node is marked before the walk begins, so a neighbour's edge back to it never
        // queues it again.
        visited[start.getIndex()] = true;
        hops[start.getIndex()] = 0;
        Node current = start;
        Displacement delta = new DefaultMutableVector();
        // breadth-first walk up to maxHops, weighting each reached node by its hop distance
        while (current != null) {
            int hop = hops[current.getIndex()];
            // Hop 0 is the start node itself, which adds nothing.
            if (hop != 0) {
                ReadablePosition other = graphContext.getPlacement(current).getPosition();
                position.differenceInto(other, delta);
                // The gap is the centre distance minus both radii, with a floor of 0.001.
                // Overlapping nodes therefore give the largest strength without dividing by zero.
                double distance = Math.max(position.distanceTo(other) - (node.getRadius() + graphContext.getPlacement(current).getRadius()), 0.001d);
                double temperature = context.getTemperature();
                delta.setWeight(1.0d / distance);
                double strength;
                done: {
                    general: {
                        switch (this.exponent) {
                            case 1:
                                strength = temperature / distance;
                                if (trace != 0) {
                                    break;
                                }
                                break done;
                            case 2:
                                break;
                            default:
                                break general;
                        }
                        strength = temperature * temperature / (distance * distance);
                        if (trace == 0) {
                            break done;
                        }
                    }
                    strength = MathUtil.power(temperature / distance, this.exponent);
                }
                // The weight is the strength times decayFactor^(hop−1). With the default 0.5, a
                // node three hops away counts 0.25.
                delta.setWeight(strength * MathUtil.power(this.decayFactor, hop - 1));
                result.add(delta);
            }
            boolean finished;
            expand: {
                // Nodes at maxHops are not expanded, which limits the walk's depth.
                if (hop < this.maxHops) {
                    NodeIterator edges = current.newNodeEdgeCursor();
                    do {
                        if (!edges.hasCurrent()) {
                            break;
                        }
                        Node neighbor = edges.getFirst();
                        finished = visited[neighbor.getIndex()];
                        if (trace != 0) {
                            break expand;
                        }
                        // A node is marked when it is queued, not when it is processed. Each node
                        // is therefore counted once, even when several paths lead to it.
                        if (!finished) {
                            visited[neighbor.getIndex()] = true;
                            hops[neighbor.getIndex()] = hop + 1;
                            queue.append(neighbor);
                        }
                        edges.next();
                    } while (trace == 0);
                }
                finished = queue.isEmpty();
            }
            if (finished) {
                break;
            }
            current = queue.popNode();
            if (trace != 0) {
                break;
            }
        }
        return result;
    }
}
