package app.layout.organic;


/**
 * Synchronizes the builder kept by a {@link BuilderHolder}.
 */
class LayoutTaskRunner implements Runnable
{
    private final BuilderHolder holder;
    /**
     * Creates a new instance of LayoutTaskRunner.
     */
    LayoutTaskRunner(BuilderHolder holder) {
        this.holder = holder;
    }

    /**
     * Synchronizes the builder.
     */
    public void run() {
        BuilderHolder.getBuilder(holder).sync();
    }
}
