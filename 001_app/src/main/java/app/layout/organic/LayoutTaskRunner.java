package app.layout.organic;

import app.layout2.GraphModelBuilder;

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
        ((GraphModelBuilder)BuilderHolder.getBuilder(holder)).sync();
    }
}
