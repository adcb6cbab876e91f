package app.layout;

/**
 * A state that is on or off, as {@link StateAdapter} exposes a table node's; its flags say which
 * state it is.
 */
interface ActiveState {

    boolean isActive();

    void setActive(boolean active);

    long getFlags();
}
