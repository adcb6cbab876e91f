package app.layout.bend;

/**
 * A switch the transforms of this package read and flip while they run; off by default.
 */
final class BendSwitch {
    static boolean enabled;

    private BendSwitch() {
    }
}
