package app.layout2;

/**
 * What an arc's end holds under {@link LayoutKeys#SOURCE_DELEGATE}/{@link LayoutKeys#TARGET_DELEGATE}:
 * while it is enabled, {@link SizeAwareLayout} gives the end its point back after the core layout.
 * Written from that caller; nothing implements it yet.
 */
public interface Delegate {
    boolean isEnabled();
}
