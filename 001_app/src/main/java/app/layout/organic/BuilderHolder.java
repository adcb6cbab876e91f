package app.layout.organic;

import app.layout2.GraphModelBuilder;

/**
 * The copy of the caller's graph an interactive organic run works on.
 */
class BuilderHolder {
    private final GraphModelBuilder builder;

    BuilderHolder(GraphModelBuilder builder) {
        this.builder = builder;
    }

    static GraphModelBuilder getBuilder(BuilderHolder holder) {
        return holder.builder;
    }
}
