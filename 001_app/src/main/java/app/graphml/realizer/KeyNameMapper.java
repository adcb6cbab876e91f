/*
 * Resolves GraphML key names in both directions: names are encoded through GraphmlNameUtil when
 * writing and decoded when reading.
 */
package app.graphml.realizer;

import app.io.GraphmlNameUtil;
import graphml.io.StringValueResolver;
import io.graphml.input.DeserializationContext;
import app.graphml.writer.WriteScope;

class KeyNameMapper implements StringValueResolver {

    private KeyNameMapper() {
    }

    public String resolve( String name, WriteScope context ) {
        return GraphmlNameUtil.encodeName( name );
    }

    public String resolve( String name, DeserializationContext context ) {
        return GraphmlNameUtil.decodeName( name );
    }

    /**
     * Package-visible constructor that delegates to the private no-argument constructor.
     */
    KeyNameMapper( ConstructorTag tag ) {
        this();
    }
}
