/*
 * Supplies a border stroke, fill colour and border colour for a table element, with a separate set
 * of three for the selected state.
 */
package app.layout;

import java.awt.Color;
import java.awt.Stroke;

import app.overlay.ConnectionEnd;

/**
 * Defines the visual style of a table element.
 */
public interface NodeStyle {
    Stroke getBorderStroke(ConnectionEnd element);

    Color getFillColor(ConnectionEnd element);

    Color getBorderColor(ConnectionEnd element);

    Stroke getSelectedBorderStroke(ConnectionEnd element);

    Color getSelectedFillColor(ConnectionEnd element);

    Color getSelectedBorderColor(ConnectionEnd element);
}
