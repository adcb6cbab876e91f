/*
 * Holds six fixed strokes and colors and returns them for every item, whatever the context
 * argument is. It also externalizes them as a version byte of 0 followed by stroke, color, color,
 * stroke, color, color. readExternal must read these values in that same order.
 */
package app.layout;

import java.awt.Color;
import java.awt.Stroke;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.overlay.ConnectionEnd;
import app.overlay.Strokes;
import io.graphml.FormatVersionException;

/**
 * A node style that holds fixed strokes and colors and can be externalized.
 */
public class PainterStyle implements NodeStyle, Externalizable {

    private Color fillLeft;
    private Color fillRight;
    private Color fillTop;
    private Color fillBottom;
    private Strokes strokeLeft;
    private Strokes strokeRight;

    /**
     * With every value null, AbstractBpmnPainter draws nothing for items using this style, since
     * both of its stroke color candidates are null.
     */
    public PainterStyle() {
        this(null, null, null, null, null, null);
    }

    /**
     * Leaves the primary border stroke and fill color null, so AbstractBpmnPainter falls back to
     * strokeRight and fillTop.
     */
    public PainterStyle(Strokes strokeRight, Color fillTop, Color fillBottom) {
        this(null, null, null, strokeRight, fillTop, fillBottom);
    }

    public PainterStyle(Strokes strokeLeft, Color fillLeft, Color fillRight, Strokes strokeRight, Color fillTop, Color fillBottom) {
        this.strokeLeft = strokeLeft;
        this.fillLeft = fillLeft;
        this.fillRight = fillRight;
        this.strokeRight = strokeRight;
        this.fillTop = fillTop;
        this.fillBottom = fillBottom;
    }

    public Stroke getBorderStroke(ConnectionEnd context) {
        return strokeLeft;
    }

    /**
     * AbstractBpmnPainter uses this value as the stroke color when it is not null.
     */
    public Color getFillColor(ConnectionEnd context) {
        return fillLeft;
    }

    public Color getBorderColor(ConnectionEnd context) {
        return fillRight;
    }

    public Stroke getSelectedBorderStroke(ConnectionEnd context) {
        return strokeRight;
    }

    public Color getSelectedFillColor(ConnectionEnd context) {
        return fillTop;
    }

    public Color getSelectedBorderColor(ConnectionEnd context) {
        return fillBottom;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The leading byte is the format version. Version 0 reads the fields, and any other value
        // throws a FormatVersionException.
        switch (in.readByte()) {
            case 0:
                strokeLeft = Strokes.read(in);
                fillLeft = (Color) in.readObject();
                fillRight = (Color) in.readObject();
                strokeRight = Strokes.read(in);
                fillTop = (Color) in.readObject();
                fillBottom = (Color) in.readObject();
                if (ClusterShape.flowGuard == 0) {
                    break;
                }
            default:
                throw new FormatVersionException();
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // The write order must match readExternal. Strokes go through Strokes.write and colors
        // through writeObject.
        out.writeByte(0);
        Strokes.write(out, strokeLeft);
        out.writeObject(fillLeft);
        out.writeObject(fillRight);
        Strokes.write(out, strokeRight);
        out.writeObject(fillTop);
        out.writeObject(fillBottom);
    }
}
