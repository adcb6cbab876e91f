/*
 * Runs a list of layout stages as one layouter. Before each call, each stage's core is set to the
 * next stage and the last one's core to this chain's own core, and then the first stage runs.
 * Relinking on every call keeps the links correct after prepend or append.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.List;

public class StageChain extends DelegatingLayouter {
	
    /**
     * Holds the stages from first to last. getStages returns this same list, so changes made
     * through it apply on the next call.
     */
    private List stages;

    public StageChain() {
        stages = new ArrayList();
    }

    public StageChain(CoreLayouterHolder l1, CoreLayouterHolder l2) {
        this();
        this.stages.add(l1);
        this.stages.add(l2);
    }

    public void prepend(CoreLayouterHolder holder) {
        stages.add(0,holder);
    }

	public List getStages() {
		return stages;
	}

    public void append(CoreLayouterHolder holder) {
        stages.add(holder);
    }

    private CoreLayouterHolder getStage(int index) {
        return (CoreLayouterHolder) stages.get(index);
    }

    public boolean canLayout(LayoutGraph graph) {
        // With an empty list, getStage(-1) throws, so at least one stage is required.
        for (int i=0; i < stages.size()-1; i++) {
            getStage(i).setCoreLayouter(getStage(i+1));
        }
        getStage(stages.size()-1).setCoreLayouter(getCoreLayouter());
        return getStage(0).canLayout(graph);
    }

    public void doLayout(LayoutGraph graph) {
        for (int i=0; i < stages.size()-1; i++) {
            getStage(i).setCoreLayouter(getStage(i+1));
        }
        getStage(stages.size()-1).setCoreLayouter(getCoreLayouter());
        getStage(0).doLayout(graph);
    }
}
