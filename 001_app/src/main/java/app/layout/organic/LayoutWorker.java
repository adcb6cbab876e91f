/*
 * Runs one step of a parallel layout for one candidate layout and records the resulting energy.
 * The seed is drawn once from the owner's random generator, so each run builds a fresh generator
 * from it and draws the same sequence. runIteration clears the state's accumulated fx, fy and fz,
 * and may randomize the layout and compute forces. It then relaxes either nodes and springs or
 * groups and group springs, depending on the owner's split setting, and reports the state's total
 * energy to the owner.
 */
package app.layout.organic;

import app.config.SeededRandom;

/**
 * Representation of a layouting procedure.
 */
class LayoutWorker implements Runnable
{

    private CandidateLayout layout;
    /**
     * Scratch state owned by the worker and passed to the spring relax steps, separate from the
     * candidate layout's own state.
     */
    private LayoutState state;
    private double energy;
    private int seed;

    //owning layouter
    private final ParallelLayouter owner;

    public LayoutWorker(ParallelLayouter owner, CandidateLayout layout){
        this.owner = owner;
        this.state = new LayoutState();
        this.layout = layout;
        // Drawn only once, so repeated run calls replay the same random sequence.
        seed = ParallelLayouter.getRandom(owner).nextInt();
    }

    /**
     * Assigns a new layout device to this workload.
     */
    public void setLayout(CandidateLayout layout) {
        this.layout = layout;
    }

    /**
     * Provides the current layout device.
     */
    public CandidateLayout getLayout() {
        return layout;
    }

    /**
     * The resulting energy.
     */
    public double getEnergy() {
        return energy;
    }

    /**
     * Performs the workload with a random generator built from the stored seed.
     */
    public void run()
    {
        // New all-false flags, sized to the owner's config node count, are passed on to the relax
        // steps.
        boolean[] movable = new boolean[ParallelLayouter.getConfig(owner).nodeCount()];
        SeededRandom random = new SeededRandom(this.seed);
        runIteration(movable, random);
    }

    /**
     * Performs the workload.
     */
    public void runIteration(boolean[] movable, SeededRandom random)
    {
        layout.state.fx = 0.0d;
        layout.state.fy = 0.0d;
        layout.state.fz = 0.0d;
        // This local shadows the field: the steps below work on the candidate layout's state,
        // while this.state is passed only as an extra argument.
        LayoutState state = layout.state;
        // In modes 1 and 3 only enabled candidates are randomized and get new forces; in other
        // modes every candidate does.
        if ((ParallelLayouter.getMode(owner) != 1 && ParallelLayouter.getMode(owner) != 3)
                || layout.enabled) {
            ParallelLayouter.randomize(owner, layout, state, random);
            ParallelLayouter.computeForces(owner, layout, state);
            // Limits are applied only outside incremental mode.
            if (!ParallelLayouter.isIncremental(owner))
                ParallelLayouter.applyLimits(owner, layout, state);
        }
        if (ParallelLayouter.isSplit(owner)) {
            ParallelLayouter.relaxNodes(owner, layout, state, movable);
            ParallelLayouter.relaxSprings(owner, layout, state, movable, this.state);
            if (OrganicLayout.DEBUG) {
                ParallelLayouter.relaxGroups(owner, ParallelLayouter.getGroups(owner), layout,
                        state, movable);
                ParallelLayouter.relaxGroupSprings(owner,
                        ParallelLayouter.getGroupSprings(owner),
                        layout, state, movable, this.state);
            }
        } else {
            ParallelLayouter.relaxGroups(owner, ParallelLayouter.getGroups(owner),
                    layout, state, movable);
            ParallelLayouter.relaxGroupSprings(owner,
                    ParallelLayouter.getGroupSprings(owner),
                    layout, state, movable, this.state);
        }
        // The energy is kept for getEnergy and reported together with the layout and its state.
        energy = state.totalEnergy();
        owner.report(layout, state, energy);
    }
}
