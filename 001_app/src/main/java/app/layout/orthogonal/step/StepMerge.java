package app.layout.orthogonal.step;

import app.layout.orthogonal.compaction.FlowSetup;
import app.layout.orthogonal.compaction.Strategy;
import layout.orthogonal.flow.FlowContext;

/**
 * A step of the {@link StepPipeline} that merges the vertices joined by vertical edges into
 * columns and those joined by horizontal ones into rows and gives each column and row its grid
 * coordinate, with the compaction set up on the context (its spacing the least distance).
 */
public class StepMerge implements Strategy {
    public void refine(FlowContext flow) {
        FlowSetup setup = (FlowSetup) flow.getLayout().getCompaction();
        setup.compact(flow);
    }
}
