/*
 * Receives pairs of Candidates from a sweep through onPair and groups them in three
 * caller-supplied maps, which it fills in place. A pair counts only when the sweeps' start-left
 * and end-right flags agree and the two candidates share an end node. Their payloads are then
 * collected under that node in setsByKey. If the sweeps also lie on different sides and share an
 * endpoint Distance, both candidates go into a set under that point: in firstSets when the first
 * sweep starts left, otherwise in secondSets.
 */
package app.layout2;

import java.util.HashMap;
import java.util.HashSet;

import app.geom.Distance;
import app.geom.PairListener;
import app.geom.SweepInput;

class PairGrouper implements PairListener {
    private final HashMap firstSets;
    private final HashMap secondSets;
    private final HashMap setsByKey;

    PairGrouper(HashMap firstSets, HashMap secondSets, HashMap setsByKey) {
        this.firstSets = firstSets;
        this.secondSets = secondSets;
        this.setsByKey = setsByKey;
    }

    public void onPair(Object o1, Object o2) {
        Candidate candidateA = (Candidate)o1;
        Candidate candidateB = (Candidate)o2;
        
        SweepInput sweepA = Candidate.sweepOf(candidateA);
        SweepInput sweepB = Candidate.sweepOf(candidateB);
        
        boolean leftA = SweepRules.startsLeft(sweepA);
        boolean leftB = SweepRules.startsLeft(sweepB);
        boolean rightA = SweepRules.endsRight(sweepA);
        boolean rightB = SweepRules.endsRight(sweepB);
        
        // Each sweep must start left or end right, and both must agree on at least one of the two
        if ((leftA || rightA) && (leftB || rightB) && (leftA == leftB || rightA == rightB)) {
            Distance a1 = sweepA.getStart();
            Distance a2 = sweepA.getEnd();
            Distance b1 = sweepB.getStart();
            Distance b2 = sweepB.getEnd();
            
            Object sharedNode = null;
            // A's source is tried against both ends of B before A's target, so when both of A's
            // ends are shared, the source is used.
            if ((Candidate.sourceNode(candidateA) != null && Candidate.sourceNode(candidateA).equals(Candidate.sourceNode(candidateB))) || (Candidate.sourceNode(candidateA) != null && Candidate.sourceNode(candidateA).equals(Candidate.targetNode(candidateB)))) {
                sharedNode = Candidate.sourceNode(candidateA);
            } else if ((Candidate.targetNode(candidateA) != null && Candidate.targetNode(candidateA).equals(Candidate.sourceNode(candidateB))) || (Candidate.targetNode(candidateA) != null && Candidate.targetNode(candidateA).equals(Candidate.targetNode(candidateB)))) {
                sharedNode = Candidate.targetNode(candidateA);
            }

            if (sharedNode != null) {
                Distance commonDist = null;
                // Endpoints are compared with equals, and a1 is checked before a2.
                if (!SweepRules.sameSide(sweepA, sweepB)) {
                    if (a1.equals(b1) || a1.equals(b2)) {
                        commonDist = a1;
                    } else if (a2.equals(b1) || a2.equals(b2)) {
                        commonDist = a2;
                    }
                }

                if (commonDist != null) {
                    HashSet pairs;
                    // Only the first candidate's flag chooses the map.
                    if (leftA) {
                        if (firstSets.containsKey(commonDist)) {
                            pairs = (HashSet)firstSets.get(commonDist);
                        } else {
                            pairs = new HashSet();
                            firstSets.put(commonDist, pairs);
                        }
                    } else {
                        if (secondSets.containsKey(commonDist)) {
                            pairs = (HashSet)secondSets.get(commonDist);
                        } else {
                            pairs = new HashSet();
                            secondSets.put(commonDist, pairs);
                        }
                    }
                    pairs.add(candidateA);
                    pairs.add(candidateB);
                }

                // This grouping happens whether or not a common point was found.
                HashSet nodesSet;
                if (setsByKey.containsKey(sharedNode)) {
                    nodesSet = (HashSet)setsByKey.get(sharedNode);
                } else {
                    nodesSet = new HashSet();
                    setsByKey.put(sharedNode, nodesSet);
                }
                nodesSet.add(Candidate.payload(candidateA));
                nodesSet.add(Candidate.payload(candidateB));
            }
        }
    }

}
