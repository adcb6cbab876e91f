package app.graph.layout.mapping;

/**
 Callback that receives the layout data of a graph.
 */
public interface LayoutDataConsumer {

    /**
     Processes the given layout data.

     @param data the layout data
     */
    public void accept(LayoutDataProvider data);

}
