/*
 * Configures and runs an orthogonal layout whose settable options choose and tune the stages that
 * prepareGraph wires into a SweepLayer. createRouting picks a routing plan from the orientation,
 * createNodeLayout picks a node layout from the arrangement, and createLayoutData supplies the
 * Compactor that receives the gap, border and depth settings. The three factories are protected
 * and can be overridden, while prepareGraph keeps the order in which the stages are set and then
 * runs the layout.
 */
package layout.orthogonal.flow;

import app.layout2.LayoutGraph;
import app.layout2.MultiStageLayouter;
import app.layout3.GraphLayouter;
import app.layout3.LayoutPlan;
import app.layout3.PlanarEmbedder;
import app.sweep.ProcessingStep;
import app.sweep.NodeSplitLayouter;
import app.sweep.SweepLayer;

public class FlipLayoutAlgorithm extends MultiStageLayouter implements PortConstants
{
	public FlipLayoutAlgorithm()
	{
		disableAllStages(); // reset all stages by default
	}

	public int getNodeGap()
	{
		return nodeGap ;
	}

	public void setNodeGap(int nodeGap)
	{
		this.nodeGap = nodeGap ;
	}

	public void setArrangement(short arrangement)
	{
		this.arrangement = arrangement ;
	}

	public short getArrangement()
	{
		return arrangement ;
	}

	public short getEdgeGap()
	{
		return edgeGap;
	}

	public void setEdgeGap(short edgeGap)
	{
		this.edgeGap = edgeGap;
	}

	public short getOrientation()
	{
		return orientation ;
	}

	public void setOrientation(short orientation)
	{
		this.orientation = orientation ;
	}

	public void setBorderWidth(short borderWidth)
	{
		this.borderWidth = borderWidth ;
	}

	public short getBorderWidth()
	{
		return borderWidth ;
	}

	public void setDepth(int depth)
	{
		this.depth = depth ;
	}

	public int getDepth()
	{
		return depth ;
	}

	/**
	 * How cycles hanging at one node (a node with at most one other edge) are drawn: 0 like the
	 * rest of the graph, 1 as rectangles with the nodes at the corners, 2 as rectangles whose
	 * corners are bends (see {@link app.sweep.NodeSplitLayouter}).
	 */
	public void setCycleStyle(byte cycleStyle)
	{
		this.cycleStyle = cycleStyle ;
	}

	public byte getCycleStyle()
	{
		return cycleStyle ;
	}

	public boolean needsPreparation(LayoutGraph graph)
	{
		return true ;
	}

	public void prepareGraph(LayoutGraph layoutGraph)
	{
        SweepLayer sweepLayer = new SweepLayer() ;
        sweepLayer.setSpacing(nodeGap);
        LayoutPlan algorithm = createRouting() ;
        ProcessingStep layout = createNodeLayout() ;
        Compactor metaData = createLayoutData() ;
		// The Compactor takes the option fields under its own names: nodeGap as level, edgeGap as
		// mode, borderWidth as strategy type and depth as spacing, which with the defaults gives
		// 25, 0, 0 and 3.
		metaData.setLevel(getNodeGap());
        metaData.setMode(edgeGap) ;
		metaData.setStrategyType(borderWidth);
		metaData.setSpacing(depth);

		sweepLayer.setAlgorithm(algorithm) ;
        sweepLayer.setStep(layout) ;
        sweepLayer.setCompactor(metaData) ;
        // A cycle style of 0 sets no split layouter; any other value is passed to
        // NodeSplitLayouter together with 4.
        if (cycleStyle != 0)
            sweepLayer.setSplitLayouter(new NodeSplitLayouter(cycleStyle, 4)) ;
        sweepLayer.doLayout(layoutGraph) ;
	}

	protected LayoutPlan createRouting()
	{
		LayoutPlan graphLayouter ;

		// Orientations 0 to 3 all build a PlanarEmbedder with the alternate mode on; 0 and 1 make
		// it reduced and 2 and 3 do not, and the even values 0 and 2 retry on failure with
		// selected index -1. Orientation 4 uses a GraphLayouter, and any other value returns null,
		// which prepareGraph passes to setAlgorithm as is.
		switch (getOrientation()) {
			case 0 : {
					PlanarEmbedder routing = new PlanarEmbedder() ;
					routing.setUseAlternate(true);
					routing.setReduced(true) ;
					routing.setRetryOnFailure(true);
					routing.setSelectedIndex(-1) ;
					graphLayouter = routing ;
				}
				break ;

			case 1 : {
					PlanarEmbedder routing = new PlanarEmbedder() ;
					routing.setUseAlternate(true);
					routing.setReduced(true) ;
					routing.setRetryOnFailure(false);
					graphLayouter = routing ;
				}
				break ;

			case 2 : {
					PlanarEmbedder routing = new PlanarEmbedder() ;
					routing.setUseAlternate(true);
					routing.setReduced(false) ;
					routing.setRetryOnFailure(true);
					routing.setSelectedIndex(-1) ;

					graphLayouter = routing ;
				}
				break ;

			case 3 : {
					PlanarEmbedder routing = new PlanarEmbedder() ;
					routing.setUseAlternate(true);
					routing.setReduced(false) ;
					routing.setRetryOnFailure(false);
					graphLayouter = routing ;
				}
				break ;

			case 4 : {
					graphLayouter = new GraphLayouter() ;
				}
				break ;

			default :
				graphLayouter = null ;
		}

		return graphLayouter ;
	}

	protected ProcessingStep createNodeLayout()
	{
        SweepLine layout ;

		// Arrangement 0 gives a SweepLine backed by GraphmlSupport and 1 a SweepLine backed by
		// PathList; any other value returns null, which prepareGraph passes to setStep as is.
		switch (getArrangement()) {
			case 0 :	{
					layout = new SweepLine() ;
	                layout.setSupport(new GraphmlSupport());
				}
				break ;

			case 1 : {
				    layout = new SweepLine();
	                layout.setSupport(new PathList());
				}
	    		break ;

			default :
	    		layout = null ;
		}

	    return layout ;
    }

    protected Compactor createLayoutData()
    {
		return new Compactor() ;
    }

    /**
     * By default every byte and short option is 0, depth is 3 and nodeGap is 25.
     */
    private byte cycleStyle = 0 ;
    private short arrangement = 0 ;
    private short edgeGap = 0 ;
    private short orientation = 0 ;
	private short borderWidth = 0 ;
	private int depth = 3 ;
    private int nodeGap = 25 ;
}
