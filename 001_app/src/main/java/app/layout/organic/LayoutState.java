package app.layout.organic;

/**
 * The state of one round of a parallel organic run: the summed force on the nodes and the energy
 * the round left.
 */
class LayoutState {
    double fx;
    double fy;
    double fz;
    double energy;

    double totalEnergy() {
        return energy;
    }
}
