/*
 * Keeps five boolean arc flags consistent when a layout step splits one arc into several or joins
 * several arcs into one. Each arc has a partner from the embedding, and the partner's flags are
 * carried separately, so the flags of the old arc and of its partner move to the new arc and to
 * the new partner. The pair flag is the one exception: it is copied to both sides with the arc's
 * own value.
 */
package app.layout.orthogonal.partition;

import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.layout3.EdgeSegment;
import app.layout3.LayoutStep;
import app.layout3.OrthogonalEmbedding;

public class ExtendedPairPropagator implements LayoutStep
{
	private CapacityMap extraValueFlags;
	private CapacityMap secondFlags;
	private CapacityMap pairFlags;
	private CapacityMap thirdFlags;
	/**
	 * Gives each arc's partner, which receives the partner-side flag values.
	 */
	private OrthogonalEmbedding partnerMap;
	private CapacityMap fixedFlags2;
	public ExtendedPairPropagator(OrthogonalEmbedding partnerMap,
						  CapacityMap extraFlags, CapacityMap secondFlags,
						  CapacityMap pairFlags, CapacityMap thirdFlags,
						  CapacityMap fixedFlags2)
	{
		this.extraValueFlags = extraFlags;
		this.secondFlags = secondFlags;
		this.pairFlags = pairFlags;
		this.thirdFlags = thirdFlags;
		this.fixedFlags2 = fixedFlags2;
		this.partnerMap = partnerMap;
	}
	
	/**
	 * Copies the flags of the split arc and of its partner onto the new arcs
	 * and their partners.
	 */
	public void propagateForward(Arc in, Arc[] out)
	{
		// When EdgeChainLayout.disabled is set at entry, the loop below stops after the first new
		// arc.
		final boolean checksEnabled = EdgeChainLayout.disabled;
		boolean extraVal = extraValueFlags.getBool(in);
		boolean extraFlag = secondFlags.getBool(in);
		boolean pairFlag = pairFlags.getBool(in);
		boolean thirdFlag = thirdFlags.getBool(in);
		boolean fixedFlag2 = fixedFlags2.getBool(in);
		// A null partner makes every partner-side value false, so the new partners get false
		// instead of an exception being thrown.
		Arc inOpposite = partnerMap.partner(in);
		boolean inOppositeExtraVal = inOpposite != null && extraValueFlags.getBool(inOpposite);
		boolean inOppositeExtraFlag = inOpposite != null && secondFlags.getBool(inOpposite);
		boolean inOppositeThirdFlag = inOpposite != null && thirdFlags.getBool(inOpposite);
		boolean inOppositeFixedFlag2 = inOpposite != null && fixedFlags2.getBool(inOpposite);
		Arc tmp = null;
		// Each new arc gets the values of the split arc and each new partner gets the values of
		// the old partner, for example extraVal true and inOppositeExtraVal false give true on
		// out[i] and false on its partner.
		for (int i = 0; i < out.length; i++) {
			Arc arc = out[i];
			tmp = partnerMap.partner(arc);
			extraValueFlags.set(arc, extraVal);
			extraValueFlags.set(tmp, inOppositeExtraVal);
			thirdFlags.set(arc, thirdFlag);
			thirdFlags.set(tmp, inOppositeThirdFlag);
			secondFlags.set(arc, extraFlag);
			secondFlags.set(tmp, inOppositeExtraFlag);
			fixedFlags2.set(arc, fixedFlag2);
			fixedFlags2.set(tmp, inOppositeFixedFlag2);
			// The pair flag is not read from the old partner: the arc and its partner both take
			// the split arc's value.
			pairFlags.set(arc, pairFlag);
			pairFlags.set(tmp, pairFlag);
			if (checksEnabled)
				break;
		}
	}
	
	/**
	 * Copies the flags of the first joined arc and of its partner onto the
	 * replacing arc and its partner.
	 */
	public void propagateBackward(Arc[] in, Arc out)
	{
		// Only in[0] is read, so the flags of the other joined arcs are dropped.
		final boolean checkEnabled = EdgeChainLayout.disabled;
		boolean extraFlag = extraValueFlags.getBool(in[0]);
		boolean pairFlag = pairFlags.getBool(in[0]);
		boolean thirdFlag = thirdFlags.getBool(in[0]);
		boolean extraFlag2 = secondFlags.getBool(in[0]);
		boolean fixedFlag2 = fixedFlags2.getBool(in[0]);
		// Unlike the forward case, a null partner is not checked here, so in[0] is expected to
		// have one.
		Arc inOpposite = partnerMap.partner(in[0]);
		boolean inOppositeExtraFlag = extraValueFlags.getBool(inOpposite);
		boolean inOppositeThirdFlag = thirdFlags.getBool(inOpposite);
		boolean inOppositeExtraFlag2 = secondFlags.getBool(inOpposite);
		boolean inOppositeFixedFlag2 = fixedFlags2.getBool(inOpposite);
		Arc outOpposite = partnerMap.partner(out);
		extraValueFlags.set(out, extraFlag);
		extraValueFlags.set(outOpposite, inOppositeExtraFlag);
		secondFlags.set(out, extraFlag2);
		secondFlags.set(outOpposite, inOppositeExtraFlag2);
		thirdFlags.set(out, thirdFlag);
		thirdFlags.set(outOpposite, inOppositeThirdFlag);
		pairFlags.set(out, pairFlag);
		// As in the split case, both sides of the replacing arc take in[0]'s pair flag.
		pairFlags.set(outOpposite, pairFlag);
		fixedFlags2.set(out, fixedFlag2);
		fixedFlags2.set(outOpposite, inOppositeFixedFlag2);
		if (EdgeChainLayout.disabled)
			EdgeChainLayout.disabled = !checkEnabled;
	}
	
	
	/**
	 * Edge swaps leave every flag map unchanged.
	 */
	public void swapEdgeType(Arc arc, EdgeSegment[] path, EdgeSegment[] opposite)
	{
	}
	
	public void onEdgeSwap(Arc arc, EdgeSegment[] path, EdgeSegment[] opposite)
	{
	}
}
