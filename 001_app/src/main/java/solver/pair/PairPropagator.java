/*
 * Updates three boolean arc flags and an integer level when arcs are split or joined, keeping
 * values for each arc and its partner in the embedding. Levels go to both sides unchanged, the
 * first and fixed flags go side by side, and pair flags are only ever set to true, never cleared.
 */
package solver.pair;

import app.graph.Arc;
import app.graph.CapacityMap;
import app.layout3.EdgeSegment;
import app.layout3.LayoutStep;
import app.layout3.OrthogonalEmbedding;

public class PairPropagator implements LayoutStep
{
	private CapacityMap firstFlags;
	private CapacityMap pairFlags;
	private CapacityMap fixedFlags;
	private CapacityMap levels;
	private OrthogonalEmbedding partnerMap;
	public PairPropagator(OrthogonalEmbedding partnerMap,
						  CapacityMap firstFlags, CapacityMap fixedFlags,
						  CapacityMap pairFlags, CapacityMap levels)
	{
		this.firstFlags = firstFlags;
		this.fixedFlags = fixedFlags;
		this.pairFlags = pairFlags;
		this.levels = levels;
		this.partnerMap = partnerMap;
	}
	
	/**
	 * Copies the flags and the level of the split arc and of its partner
	 * onto the new arcs and their partners.
	 */
	public void propagateForward(Arc in, Arc[] out)
	{
		// A nonzero SolverConstants.FLAG makes the loop stop after the first new arc and skips the
		// partner pair step.
		final int checksEnabled = SolverConstants.FLAG;
		boolean firstFlag = firstFlags.getBool(in);
		boolean fixedFlag = fixedFlags.getBool(in);
		boolean pairFlag = pairFlags.getBool(in);
		int levelValue = levels.getInt(in);
		Arc inOpposite = partnerMap.partner(in);
		boolean inOppositeFirstFlag = inOpposite != null && firstFlags.getBool(inOpposite);
		boolean inOppositeFixedFlag = inOpposite != null && fixedFlags.getBool(inOpposite);
		// Like the other partner-side values, this is false when the split arc has no partner.
		boolean inOppositePairFlag = inOpposite != null && pairFlags.getBool(partnerMap.partner(in));
		Arc lastOut = null;
		copy:
		{
			for (int i = 0; i < out.length; i++)
			{
				Arc arc = out[i];
				// After the loop, lastOut holds the partner of the last new arc, which is the only
				// partner that may receive the pair flag.
				lastOut = partnerMap.partner(arc);
				firstFlags.set(arc, firstFlag);
				firstFlags.set(lastOut, inOppositeFirstFlag);
				fixedFlags.set(arc, fixedFlag);
				fixedFlags.set(lastOut, inOppositeFixedFlag);
				levels.set(arc, levelValue);
				levels.set(lastOut, levelValue);
				if (checksEnabled != 0)
					break copy;
			}
			if (inOppositePairFlag)
			{
				pairFlags.set(lastOut, true);
			}
		}
		if (pairFlag)
		{
			// The pair flag goes only to the first new arc, so out needs at least one element when
			// pairFlag is true.
			pairFlags.set(out[0], true);
		}
	}
	
	/**
	 * Merges the flags and the level of the joined arcs and of their partners
	 * into the replacing arc and its partner.
	 */
	public void propagateBackward(Arc[] in, Arc out)
	{
		final int checksEnabled = SolverConstants.FLAG;
		boolean pairFlag = false;
		boolean anyPair = false;
		boolean oppositePair = false;
		// The pair flags of all joined arcs are combined with OR. For in = {a1 false, a2 true} the
		// replacing arc gets true, and any partner with the flag marks the replacing arc's
		// partner.
		collect:
		{
			for (int i = 0; i < in.length; i++)
			{
				Arc arc = in[i];
				Arc opposite = partnerMap.partner(arc);
				pairFlag = pairFlags.getBool(arc);
				if (checksEnabled != 0)
					break collect;
				if (pairFlag)
					anyPair = true;
				if (pairFlags.getBool(opposite))
					oppositePair = true;
			}
			pairFlag = anyPair;
		}
		if (pairFlag)
			pairFlags.set(out, true);
		if (oppositePair)
			pairFlags.set(partnerMap.partner(out), true);
		// All values other than the pair flags come from in[0] and its partner alone.
		boolean firstFlag = firstFlags.getBool(in[0]);
		boolean fixedFlag = fixedFlags.getBool(in[0]);
		int levelValue = levels.getInt(in[0]);
		Arc inOpposite = partnerMap.partner(in[0]);
		boolean inOppositeFirstFlag = firstFlags.getBool(inOpposite);
		boolean inOppositeFixedFlag = fixedFlags.getBool(inOpposite);
		Arc outOpposite = partnerMap.partner(out);
		firstFlags.set(out, firstFlag);
		firstFlags.set(outOpposite, inOppositeFirstFlag);
		fixedFlags.set(out, fixedFlag);
		fixedFlags.set(outOpposite, inOppositeFixedFlag);
		levels.set(out, levelValue);
		levels.set(outOpposite, levelValue);
	}
	
	
	public void swapEdgeType(Arc arc, EdgeSegment[] path, EdgeSegment[] opposite)
	{
	}
	
	public void onEdgeSwap(Arc arc, EdgeSegment[] path, EdgeSegment[] opposite)
	{
	}
}
