/*
 * Sums the contributions of a list of sub-forces into the given displacement; a null or empty list
 * leaves it untouched.
 */
package app.layout.force;

import java.util.List;

abstract class CompositeStep implements Force {
    public ReadablePosition applyForce(LayoutNodeView p, LayoutContext h, Displacement displacement) {
        List<Force> steps = collectSteps(p, h);
        if (steps == null || steps.isEmpty())
            return displacement;
        Displacement scratch = new DefaultMutableVector();
        for (int i = 0; i < steps.size(); i++) {
            Force step = steps.get(i);
            // One scratch vector is reused, so each step starts from zero and its result is added
            // before the next reset.
            scratch.reset();
            displacement.add(step.applyForce(p, h, scratch));
        }
        return displacement;
    }

    protected abstract List collectSteps(LayoutNodeView node, LayoutContext context);
}
