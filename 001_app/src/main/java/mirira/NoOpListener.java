package mirira;

/**
 * A listener that ignores every event.
 */
class NoOpListener implements Listener {
    public void onEvent(LayoutEvent event) {
    }
}
