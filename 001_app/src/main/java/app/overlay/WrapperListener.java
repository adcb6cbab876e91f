package app.overlay;

class WrapperListener implements Session
{
    private final EdgeLayoutContext wrapper;
    private final SubtreePlacer placer;

    WrapperListener(SubtreePlacer placer, EdgeLayoutContext wrapper)
    {
        this.placer = placer;
        this.wrapper = wrapper;
    }

    /**
     * Registers before notifying the listener, and onRemoved undoes both in reverse order. The
     * listener is optional.
     */
    public void onAdded()
    {
        SubtreePlacer.getRegistry(placer).register(wrapper);
        if(placer.listener != null)
            placer.listener.add(wrapper);
    }

    public void onRemoved()
    {
        if(placer.listener != null)
            placer.listener.remove(wrapper);
        SubtreePlacer.getRegistry(placer).unregister(wrapper);
    }
}
