package app.layout.organic;

import java.util.List;

import app.layout.force.BoxNode;
import app.layout.force.Force;
import app.layout.force.LayoutRegistry;
import app.layout2.LayoutGraph;

/**
 * An output restriction of the organic layout: the region the nodes are kept in. The base adds
 * nothing; a restriction keeps its forces and steps in the force registry of a run.
 */
abstract class MathUtil {

    /**
     * The box force of the registry, added on first use.
     */
    BoxNode shapeFor(LayoutRegistry registry) {
        List forces = registry.getForces();
        for (int i = 0; i < forces.size(); i++)
            if (forces.get(i) instanceof BoxNode)
                return (BoxNode) forces.get(i);
        BoxNode box = new BoxNode();
        registry.addForce(box);
        return box;
    }

    /**
     * What this restriction installs in the registry; apply puts it in place.
     */
    Binding lookup(LayoutRegistry registry) {
        return new Binding(registry);
    }

    void addRestriction(LayoutRegistry registry, LayoutGraph graph) {
    }

    void removeRestriction(LayoutRegistry registry, LayoutGraph graph) {
    }

    void restrictTo(LayoutRegistry registry) {
    }

    void applyRestriction(LayoutRegistry registry) {
        restrictTo(registry);
    }

    /**
     * Clears the box forces of other restrictions from the registry.
     */
    static final class Binding {
        private final LayoutRegistry registry;

        Binding(LayoutRegistry registry) {
            this.registry = registry;
        }

        void apply() {
            List forces = registry.getForces();
            for (int i = forces.size() - 1; i >= 0; i--)
                if (forces.get(i) instanceof BoxNode)
                    registry.removeForce((Force) forces.get(i));
        }
    }
}
