/*
 * Mapper factory that hands out one fixed Attributes object: createMapper ignores the configure
 * event and returns the instance given at construction, so every caller shares it.
 */
package graphml.io;

import app.graph.Attributes;
import app.graphml.writer.ConfigureEvent;

class ConstantDataProviderFactory implements Flags2
{

    /**
     * Field dataProvider
     */
    private final Attributes dataProvider;
    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor ConstantDataProviderFactory
     */
    ConstantDataProviderFactory(GraphmlSupport support, Attributes dataProvider)
    {
        this.support = support;
        this.dataProvider = dataProvider;
    }

    /**
     * @see Flags2#createMapper(app.graphml.writer.ConfigureEvent)
     */
    public Attributes createMapper(ConfigureEvent event)
    {
        // If built with null this returns null, which QueryDispatcher treats as no provider.
        return dataProvider;
    }

}
