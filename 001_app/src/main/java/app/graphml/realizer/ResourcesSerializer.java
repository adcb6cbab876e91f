/*
 * Binding that writes the Resources entry for the graphml key after the children are written, and
 * delegates the content to a ResourcesWriter found in the write context.
 */
package app.graphml.realizer;

import java.util.ArrayList;
import java.util.Collection;

import app.graphml.writer.Binding;
import app.graphml.writer.ChildrenOrder;
import app.graphml.writer.QName;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;

class ResourcesSerializer implements Binding {

    private ResourcesSerializer() {
    }

    public ChildrenOrder getTarget() {
        // AFTER_CHILDREN places this output after the children have been written.
        return ChildrenOrder.AFTER_CHILDREN;
    }

    public Collection getHandlers() {
        final Collection c = new ArrayList();
        c.add( new QName( "yfiles.type", null, "resources" ) );
        // matches <key for="graphml" />
        c.add( new QName( "for", null, "graphml" ) );
        return c;
    }

    public Collection getBindings() {
        // There are no nested bindings; each call returns a new, empty list.
        return new ArrayList();
    }

    public boolean isApplicable( WriteScope context ) {
        // Applies in every context.
        return true;
    }

    public void apply( WriteScope context ) throws WriteException {
        final XmlWriter writer = context.getWriter();
        writer.addAttribute( "Resources", "http://www.yworks.com/xml/graphml" );
        ResourcesWriter labelModelRepository = (ResourcesWriter)context.getByClass( ResourcesWriter.class );
        // Without a ResourcesWriter in the context, the Resources attribute is added with no
        // content before beginScope.
        if( labelModelRepository != null ) {
            labelModelRepository.writeResources( context, writer );
        }
        writer.beginScope();
    }

    /**
     * Nothing to undo.
     */
    public void revoke( WriteScope context ) {
    }

    ResourcesSerializer( ConstructorTag tag ) {
        this();
    }
}
