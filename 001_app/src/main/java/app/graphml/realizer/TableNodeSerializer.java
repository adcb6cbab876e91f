/*
 * Reads and writes the table layout of a group node in GraphML: default column and row sizes,
 * insets, the auto-resize flag and a nested tree of columns and rows, each with an id. On write,
 * writeGroupState binds a fresh IdMapper in a child scope, lets the superclass write the generic
 * group state, and then emits the Table element, recursing through child columns and rows. On
 * read, readGroupState installs a fresh IdRegistry, parses the Table element first, and then reads
 * the generic group state with auto resizing switched off. Labels whose model is free, dynamic or
 * recognised by ModelParameterParser take their own write or read path. Every DOM walk goes
 * through forEachGraphmlChild, which only sees elements in the graphml namespace.
 */
package app.graphml.realizer;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.geom.DoubleInsets;
import io.graphml.input.DelegatingContext;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DomNodes;
import io.graphml.input.DeserializationException;
import app.graphml.writer.ChildContext;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.layout2.LabelModel;
import app.overlay.CanvasLabel;
import app.overlay.ConnectionEnd;
import app.overlay.layout.Column;
import app.overlay.layout.ColumnChildList;
import app.overlay.layout.ColumnList;
import app.overlay.layout.DynamicLabelModel;
import app.overlay.layout.FreeLabelModel;
import app.overlay.layout.Row;
import app.overlay.layout.Table;
import app.overlay.layout.TableContent;

public class TableNodeSerializer extends GenericGroupNodeSerializer
{
    /**
     * When true, readNode discards the DeserializationException or RuntimeException raised while
     * reading a label instead of propagating it; the no-argument constructor leaves it false.
     */
    private final boolean strict;

    public TableNodeSerializer()
    {
        this(false);
    }

    public TableNodeSerializer(final boolean strict)
    {
        this.strict = strict;
    }

    public boolean getStrict()
    {
        return this.strict;
    }

    @Override
    public String getTypeName()
    {
        return "TableNode";
    }

    /**
     * writeGroupState and readGroupState cast the holder to this peer class, so a holder that is
     * not a Table makes them throw ClassCastException.
     */
    @Override
    public Class getPeerClass()
    {
        return Table.class;
    }

    /**
     * The IdMapper is bound in a child scope, so each table gets its own mapping and the caller's
     * scope is left untouched; writeColumn and writeRow fetch it through dispatch. The superclass
     * state is written before the Table element.
     */
    public void writeGroupState(final ConnectionEnd iHolder, final XmlWriter writer, final WriteScope context) throws WriteException
    {
        final ChildContext childContext = new ChildContext(context);
        childContext.bind(IdMapper.class, new IdMapper());

        super.writeGroupState(iHolder, writer, childContext);
        writeTable(((Table)iHolder), writer, childContext);
    }

    /**
     * Writes five table-wide attributes, then the default column insets, the default row insets
     * and the content insets, then the column tree and the row tree. The closing beginScope pairs
     * with the opening addAttribute call, as it does in every writer method here. parseTable reads
     * the same attributes back.
     */
    protected void writeTable(final Table tableNode, final XmlWriter writer, final WriteScope context)
    {
        final XmlWriter tableElement = writer.addAttribute("Table", "http://www.yworks.com/xml/graphml");
        tableElement
         .addDouble("defaultMinimumColumnWidth", tableNode.getDefaultMinimumColumnWidth())
         .addDouble("defaultColumnWidth", tableNode.getDefaultColumnWidth())
         .addDouble("defaultMinimumRowHeight", tableNode.getDefaultMinimumRowHeight())
         .addDouble("defaultRowHeight", tableNode.getDefaultRowHeight())
         .addBoolean("autoResizeTable", tableNode.isAutoResizeTable());

        writeInsets(tableNode.getDefaultColumnInsets(), "DefaultColumnInsets", writer);
        writeInsets(tableNode.getDefaultRowInsets(), "DefaultRowInsets", writer);

        final TableContent content = tableNode.getContent();

        writeInsets(content.getInsets(), "Insets", writer);

        final List columns = content.getColumns();
        final List rows = content.getRows();

        writeColumns(columns, writer, context);
        writeRows(rows, writer, context);

        writer.beginScope();
    }

    /**
     * An empty list writes nothing, not even an empty Columns wrapper, so a leaf column carries
     * only its attributes and its Insets. The loop body is empty because each column is written in
     * the loop's update clause.
     */
    private void writeColumns(final List columns, final XmlWriter writer, final WriteScope context)
    {

        if (!columns.isEmpty())
        {
            writer.addAttribute("Columns", "http://www.yworks.com/xml/graphml");
            for (final Iterator it = columns.iterator(); it.hasNext(); writeColumn(((Column)it.next()), writer, context))
            {
                ;
            }
            writer.beginScope();
        }
    }

    /**
     * The id comes from the per-table IdMapper bound in writeGroupState. Child columns are written
     * recursively through writeColumns inside this element, so nesting in the XML follows the
     * column tree. Minimum width is written before width, which is the order parseColumn applies
     * them in.
     */
    protected void writeColumn(final Column column, final XmlWriter writer, final WriteScope context)
    {
        final XmlWriter columnElement = writer.addAttribute("Column", "http://www.yworks.com/xml/graphml");
        columnElement
         .addKeyValue("id", ((IdMapper)context.dispatch(IdMapper.class)).idOf(column))
         .addDouble("minimumWidth", column.getMinimumWidth())
         .addDouble("width", column.getWidth());

        writeInsets(column.getInsets(), "Insets", writer);

        final List columns = column.getChildren();
        writeColumns(columns, writer, context);
        writer.beginScope();
    }

    /**
     * Has the same shape as writeColumns: an empty list writes nothing, and each row is written in
     * the loop's update clause.
     */
    private void writeRows(final List rows, final XmlWriter writer, final WriteScope context)
    {
        if (!rows.isEmpty())
        {
            writer.addAttribute("Rows", "http://www.yworks.com/xml/graphml");
            for (final Iterator it = rows.iterator(); it.hasNext(); writeRow(((Row)it.next()), writer, context))
            {
                ;
            }
            writer.beginScope();
        }
    }

    /**
     * Rows nest the same way as columns: the children are written through writeRows inside this
     * Row element before beginScope closes it.
     */
    protected void writeRow(final Row row, final XmlWriter writer, final WriteScope context)
    {
        final XmlWriter rowElement = writer.addAttribute("Row", "http://www.yworks.com/xml/graphml");
        rowElement
         .addKeyValue("id", ((IdMapper)context.dispatch(IdMapper.class)).idOf(row))
         .addDouble("minimumHeight", row.getMinimumHeight())
         .addDouble("height", row.getHeight());

        writeInsets(row.getInsets(), "Insets", writer);

        final List rows = row.getChildren();
        writeRows(rows, writer, context);
        writer.beginScope();
    }

    /**
     * All four sides are always written, in the order top, left, bottom, right, even when they are
     * zero.
     */
    private void writeInsets(final DoubleInsets insets, final String name, final XmlWriter writer)
    {
        writer.addAttribute(name, "http://www.yworks.com/xml/graphml")
         .addDouble("top", insets.top)
         .addDouble("left", insets.left)
         .addDouble("bottom", insets.bottom)
         .addDouble("right", insets.right)
         .beginScope();
    }

    /**
     * The writer is chosen by label model: FreeLabelModel uses NodeWriter(true), DynamicLabelModel
     * uses NodeWriter(false), and any other model, including null, falls through to the
     * superclass.
     */
    protected void writeNode(final CanvasLabel node, final XmlWriter writer, final WriteScope context) throws WriteException
    {
        final LabelModel lm = node.getOutline();
        if (lm instanceof FreeLabelModel)
        {
            new NodeWriter(true).write(node, writer, context);
        }
        else if (lm instanceof DynamicLabelModel)
        {
            new NodeWriter(false).write(node, writer, context);
        }
        else
        {
            super.writeNode(node, writer, context);
        }
    }

    /**
     * The registry is set as an override in a delegating context, so ids registered by parseColumn
     * and parseRow stay local to this table, and the same instance reaches super.readGroupState.
     * Without a Table child element, the table keeps its current layout.
     */
    public void readGroupState(final ConnectionEnd iHolder, final Node xmlElement, final DeserializationContext context) throws DeserializationException
    {
        final DelegatingContext delegatingContext = new DelegatingContext(context);
        delegatingContext.setOverride(IdRegistry.class, new IdRegistry());

        final Table tableNode = (Table)iHolder;
        final Node table = DomNodes.findChildElement(xmlElement, "Table", "http://www.yworks.com/xml/graphml");
        if (table != null)
        {
            this.parseTable(tableNode, table, delegatingContext);
        }
        // auto resizing is suspended while the remaining group state is read
        final boolean shouldAutoResize = tableNode.isAutoResizeTable();
        if (shouldAutoResize)
        {
            tableNode.setAutoResizeTable(false);
        }

        super.readGroupState(iHolder, xmlElement, delegatingContext);
        if (shouldAutoResize)
        {
            tableNode.setAutoResizeTable(true);
        }
    }

    /**
     * Each default comes from its attribute when present and otherwise from the table's current
     * value. For example, defaultColumnWidth="120" restores 120.0 once the children are read,
     * while a missing attribute restores whatever width the table had. A malformed number makes
     * Double.parseDouble throw NumberFormatException, which leaves the table with the defaults
     * zeroed so far.
     */
    public void parseTable(final Table tableNode, final Node table, final DeserializationContext context)
    {
        final NamedNodeMap attributes = table.getAttributes();

        // the defaults are cleared while the child elements are read and restored afterwards
        final Node defaultColumnWidthNode = attributes.getNamedItem("defaultColumnWidth");
        final double defaultColumnWidth = defaultColumnWidthNode != null
                ? Double.parseDouble(defaultColumnWidthNode.getNodeValue())
                : tableNode.getDefaultColumnWidth();
        tableNode.setDefaultColumnWidth(0.0);

        final Node defaultMinimumColumnWidthNode = attributes.getNamedItem("defaultMinimumColumnWidth");
        final double defaultMinimumColumnWidth = defaultMinimumColumnWidthNode != null
                ? Double.parseDouble(defaultMinimumColumnWidthNode.getNodeValue())
                : tableNode.getDefaultMinimumColumnWidth();
        tableNode.setDefaultMinimumColumnWidth(0.0);

        final Node defaultRowHeightNode = attributes.getNamedItem("defaultRowHeight");
        final double defaultRowHeight = defaultRowHeightNode != null
                ? Double.parseDouble(defaultRowHeightNode.getNodeValue())
                : tableNode.getDefaultRowHeight();
        tableNode.setDefaultRowHeight(0.0);

        final Node defaultMinimumRowHeightNode = attributes.getNamedItem("defaultMinimumRowHeight");
        final double defaultMinimumRowHeight = defaultMinimumRowHeightNode != null
                ? Double.parseDouble(defaultMinimumRowHeightNode.getNodeValue())
                : tableNode.getDefaultMinimumRowHeight();
        tableNode.setDefaultMinimumRowHeight(0.0);

        final Node autoResizeTableNode = attributes.getNamedItem("autoResizeTable");
        // Boolean.valueOf yields true only for the text "true" in any letter case; any other
        // value, such as "1" or "yes", gives false.
        final boolean autoResizeTable = autoResizeTableNode != null
                ? Boolean.valueOf(autoResizeTableNode.getNodeValue()).booleanValue()
                : tableNode.isAutoResizeTable();

        final DoubleInsets defaultColumnInsets = tableNode.getDefaultColumnInsets();
        tableNode.setDefaultColumnInsets(null);
        final DoubleInsets defaultRowInsets = tableNode.getDefaultRowInsets();
        tableNode.setDefaultRowInsets(null);
        // Auto resizing stays off until the last line, after every default has been put back.
        tableNode.setAutoResizeTable(false);

        // Slot 0 holds the column insets and slot 1 the row insets, and both start as the table's
        // previous values. The array lets TableInsetsHandler hand back replacements: whatever the
        // slots hold after the walk becomes the table's defaults.
        final DoubleInsets[] insets = {defaultColumnInsets, defaultRowInsets};
        forEachGraphmlChild(table, new TableInsetsHandler(this, insets, tableNode, context));

        tableNode.setDefaultColumnInsets(insets[0]);
        tableNode.setDefaultRowInsets(insets[1]);

        tableNode.setDefaultColumnWidth(defaultColumnWidth);
        tableNode.setDefaultMinimumColumnWidth(defaultMinimumColumnWidth);

        tableNode.setDefaultRowHeight(defaultRowHeight);
        tableNode.setDefaultMinimumRowHeight(defaultMinimumRowHeight);

        tableNode.setAutoResizeTable(autoResizeTable);
    }

    /**
     * Each graphml child element of a column list is handed to ColumnHandler, and the handler's
     * return value decides whether the walk goes on.
     */
    private void parseNodeChildren(final ColumnList parent, final Node xmlElement, final DeserializationContext context)
    {
        forEachGraphmlChild(xmlElement, new ColumnHandler(this, parent, context));
    }

    /**
     * The id is registered in the IdRegistry installed by readGroupState; a missing id registers
     * nothing. Attributes absent from the XML leave the column's current values unchanged.
     * minimumWidth is applied before width, matching the order writeColumn writes them in. Child
     * elements are then passed to ColumnChildHandler.
     */
    protected void parseColumn(final Column column, final Node xmlElement, final DeserializationContext context)
    {
        final NamedNodeMap attributes = xmlElement.getAttributes();

        final Node id = attributes.getNamedItem("id");
        if (id != null)
        {
            ((IdRegistry)context.getBinding(IdRegistry.class)).register(id.getNodeValue(), column);
        }

        final Node minWidth = attributes.getNamedItem("minimumWidth");
        if (minWidth != null)
        {
            column.setMinimumWidth(Double.parseDouble(minWidth.getNodeValue()));
        }
        final Node width = attributes.getNamedItem("width");
        if (width != null)
        {
            column.setWidth(Double.parseDouble(width.getNodeValue()));
        }

        forEachGraphmlChild(xmlElement, new ColumnChildHandler(this, column, context));
    }

    private void parseColumnChildren(final ColumnChildList parent, final Node xmlElement, final DeserializationContext context)
    {
        forEachGraphmlChild(xmlElement, new ColumnsHandler(this, parent, context));
    }

    /**
     * Mirrors parseColumn for rows: the id is registered when present, then minimumHeight is
     * applied before height, and absent attributes leave current values. The children then go to
     * RowChildHandler.
     */
    protected void parseRow(final Row row, final Node xmlElement, final DeserializationContext context)
    {
        final NamedNodeMap attributes = xmlElement.getAttributes();

        final Node id = attributes.getNamedItem("id");
        if (id != null)
        {
            ((IdRegistry)context.getBinding(IdRegistry.class)).register(id.getNodeValue(), row);
        }

        final Node minHeight = attributes.getNamedItem("minimumHeight");
        if (minHeight != null)
        {
            row.setMinimumHeight(Double.parseDouble(minHeight.getNodeValue()));
        }
        final Node height = attributes.getNamedItem("height");
        if (height != null)
        {
            row.setHeight(Double.parseDouble(height.getNodeValue()));
        }

        forEachGraphmlChild(xmlElement, new RowChildHandler(this, row, context));
    }

    /**
     * Each missing side defaults to 0.0. For example, an Insets element with top="5" and left="2"
     * yields top 5, left 2, bottom 0 and right 0.
     */
    private static DoubleInsets parseInsets(final Node xmlElement)
    {
        final NamedNodeMap attributes = xmlElement.getAttributes();
        final Node topNode = attributes.getNamedItem("top");
        double top = 0.0;
        if (topNode != null)
        {
            top = Double.parseDouble(topNode.getNodeValue());
        }
        final Node leftNode = attributes.getNamedItem("left");
        double left = 0.0;
        if (leftNode != null)
        {
            left = Double.parseDouble(leftNode.getNodeValue());
        }
        final Node bottomNode = attributes.getNamedItem("bottom");
        double bottom = 0.0;
        if (bottomNode != null)
        {
            bottom = Double.parseDouble(bottomNode.getNodeValue());
        }
        final Node rightNode = attributes.getNamedItem("right");
        double right = 0.0;
        if (rightNode != null)
        {
            right = Double.parseDouble(rightNode.getNodeValue());
        }
        return new DoubleInsets(top, left, bottom, right);
    }

    /**
     * For a label that ModelParameterParser recognises, the label is created and its model
     * attributes are applied before it is added to the holder. An exception from createLabel or
     * applyModelAttributes therefore leaves the holder without that label, and in strict mode the
     * label is simply skipped.
     */
    protected void readNode(final ConnectionEnd iHolder, final Node iNode, final DeserializationContext iContext) throws DeserializationException
    {
        final boolean strict = this.getStrict();

        // errors are only swallowed when getStrict() returns true
        try
        {
            if (ModelParameterParser.isCustomLabelModel(iNode))
            {
                final ModelParameterParser factory = new ModelParameterParser((Table)iHolder);
                final CanvasLabel label = factory.createLabel(iContext, iNode);
                factory.applyModelAttributes(iContext, iNode, label);
                iHolder.addLabel(label);
            }
            else
            {
                super.readNode(iHolder, iNode, iContext);
            }
        }
        catch (DeserializationException e)
        {
            // DeserializationException and RuntimeException are rethrown unchanged in this case.
            if (!strict)
            {
                throw e;
            }
        }

        catch (RuntimeException e)
        {
            if (!strict)
            {
                throw e;
            }
        }
    }

    /**
     * Only element nodes (DOM node type 1) in the graphml namespace reach the filter; text,
     * comments and elements of other namespaces are passed over. A filter that returns false ends
     * the walk at once, so later siblings are never visited. A null child list is treated as
     * empty.
     */
    private static void forEachGraphmlChild(final Node xmlElement, final NodeFilter filter)
    {
        final NodeList children = xmlElement.getChildNodes();
        if (children == null)
        {
            return;
        }

        for (int i = 0, len = children.getLength(); i < len; ++i)
        {
            final Node child = children.item(i);

            if (1 == child.getNodeType() && "http://www.yworks.com/xml/graphml".equals(child.getNamespaceURI()) && !filter.accept(child))
            {
                return;
            }
        }
    }
}
