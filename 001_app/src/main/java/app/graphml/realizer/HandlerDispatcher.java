/*
 * Handles binding events while GraphML is written. For a ConnectorBase value it tries the owner's
 * serializers in turn. The first serializer that accepts the value writes its type attribute and
 * element, and the event is then marked consumed. Any other value passes through untouched.
 */
package app.graphml.realizer;

import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.overlay.ConnectorBase;

/**
 * Gets called as handler for any object in the diagram.
 */
class HandlerDispatcher implements BindingListener {
    private final GraphMLHandler owner;

    HandlerDispatcher( GraphMLHandler owner ) throws WriteException {
        this.owner = owner;
    }


        /**
         * Values that are not ConnectorBase, and connectors that no serializer accepts, leave the
         * event unconsumed.
         */
        public void onEvent( BindingEvent e ) throws WriteException {
            final WriteScope context = e.getContext();
            final Object object = e.getValue();
            if( object instanceof ConnectorBase ) {
                ConnectorBase connector = (ConnectorBase)object;
                final XmlWriter writer = context.getWriter();
                // Serializers are tried in the order getDescriptors returns them for the owner, so
                // that order decides which serializer wins when several match.
                for( GraphMLListener serializer : GraphMLHandler.getDescriptors( owner ) ) {
                    if( serializer.canSerialize( connector, context ) ) {
                        // the first matching serializer writes the realizer element
                        writer.addNamespacedAttribute( serializer.getNamespace(), serializer.getName(), serializer.getTypeName() );
                        // readElement runs before writeElement. Both use the same writer and
                        // context, and both run after the namespaced type attribute has been
                        // added.
                        serializer.readElement( connector, writer, context );
                        serializer.writeElement( connector, writer, context );
                        writer.beginScope();
                        e.setConsumed( true );
                        // Breaking here means at most one serializer writes each connector.
                        break;
                    }
                }
            }
        }

}
