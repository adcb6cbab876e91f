package app.layout.orthogonal.step;

import layout.orthogonal.flow.RuleSet;

/**
 * A step of the {@link StepPipeline} that splits the faces of the working drawing into
 * rectangles: the compactor's rectangular refinement ({@link RuleSet#refine}).
 */
public class StepSplit extends RuleSet {
}
