/*
 * Keeps an on/off flag for a force, on by default. Package-level methods switch the flag and read
 * it, and subclasses supply the force calculation itself.
 */
package app.layout.force;

public abstract class ActivatableForce implements Force {
    protected boolean enabled;

    protected ActivatableForce() {
        this.enabled = true;
    }

    /**
     * The flag ends up holding the enabled argument; the earlier assignment of true is always
     * overwritten by it.
     */
    protected ActivatableForce(boolean enabled) {
        this.enabled = true;
        this.enabled = enabled;
    }

    void enable() {
        this.enabled = true;
    }

    void disable() {
        this.enabled = false;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    boolean isDisabled() {
        return !this.enabled;
    }
}
