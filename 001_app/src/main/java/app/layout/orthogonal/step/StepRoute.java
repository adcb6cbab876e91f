package app.layout.orthogonal.step;

/**
 * The splitting step of the scaling compactor's second mode. Nothing tells how it splits other
 * than the first mode's step, so it splits the faces into rectangles as {@link StepSplit} does.
 */
public class StepRoute extends StepSplit {
}
