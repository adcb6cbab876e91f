/*
 * Writes the label of a table column or row: a NodeLabel body, then its label model and its model
 * parameter. The column flag, fixed at construction, chooses between two paths. Columns use the
 * vertical model and column ids, and rows use the horizontal model and row ids. Ids come from an
 * IdMapper held by the write context, so labels that resolve to the same column or row model share
 * one id.
 */
package app.graphml.realizer;

import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.overlay.CanvasLabel;
import app.layout.GroupNode;
import app.layout.HorizontalLabelModel;
import app.layout.NodeGeometryModel;
import app.layout.VerticalLabelModel;

final class NodeLabelWriter extends LabelWriterBase {
    private final boolean column;

    NodeLabelWriter( boolean column ) {
        this.column = column;
    }

    void writeNodeLabel( CanvasLabel label, XmlWriter writer, WriteScope context ) throws WriteException {
        writer.addAttribute( "NodeLabel", "http://www.yworks.com/xml/graphml" );
        // The inherited writeBody fills in the label after the NodeLabel attribute is added;
        // beginScope is called last.
        writeBody( label, writer, context );
        writer.beginScope();
    }

    protected void writeLabelModel( CanvasLabel label, XmlWriter writer, WriteScope context ) {
        writer.addAttribute( "LabelModel", "http://www.yworks.com/xml/graphml" );
        if( column ) {
            writer.addAttribute( "ColumnNodeLabelModel", "http://www.yworks.com/xml/graphml" );
            // In this branch the outline must be a VerticalLabelModel, and in the row branch a
            // HorizontalLabelModel; otherwise the cast throws ClassCastException.
            VerticalLabelModel model = (VerticalLabelModel)label.getOutline();
            writer.addDouble( "offset", model.getOffset() );
            writer.beginScope();
        } else {
            writer.addAttribute( "RowNodeLabelModel", "http://www.yworks.com/xml/graphml" );
            HorizontalLabelModel model = (HorizontalLabelModel)label.getOutline();
            writer.addDouble( "offset", model.getOffset() );
            writer.beginScope();
        }
        writer.beginScope();

        // The mapper is taken from the context rather than created here, so every label written
        // with that mapper gets consistent ids.
        final IdMapper idMapper = (IdMapper)context.getByClass( IdMapper.class );
        final Object parameter = label.getValue();
        writer.addAttribute( "ModelParameter", "http://www.yworks.com/xml/graphml" );
        if( column ) {
            writer.addAttribute( "ColumnNodeLabelModelParameter", "http://www.yworks.com/xml/graphml" );
            final NodeGeometryModel columnLabel = VerticalLabelModel.findLabel( label );
            // The first lookup of a column assigns it the next column_N id; later labels of that
            // column reuse it.
            writer.addKeyValue( "id", idMapper.columnId( columnLabel ) );
            writer.addBoolean( "inside", VerticalLabelModel.isInside( parameter ) );
            writer.addDouble( "verticalPosition", VerticalLabelModel.getVerticalPosition( parameter ) );
            writer.beginScope();
        } else {
            writer.addAttribute( "RowNodeLabelModelParameter", "http://www.yworks.com/xml/graphml" );
            final GroupNode rowLabel = HorizontalLabelModel.findLabel( label );
            writer.addKeyValue( "id", idMapper.rowId( rowLabel ) );
            writer.addBoolean( "inside", HorizontalLabelModel.isInside( parameter ) );
            writer.addDouble( "horizontalPosition", HorizontalLabelModel.getHorizontalPosition( parameter ) );
            writer.beginScope();
        }
        writer.beginScope();
    }
}
