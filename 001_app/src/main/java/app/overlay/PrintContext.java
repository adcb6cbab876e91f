/*
 * Carries the state of one print step: the graphics, the page format, an integer rectangle and an
 * index. The fields are package-visible and have no setters, so code in this package assigns them
 * directly and other packages can only read them through the getters.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * Print context for the program.
 */
public class PrintContext
{
    /**
     * The graphic context.
     */
    Graphics2D graphics;

    PageFormat pageFormat;

    int x;

    int y;

    int width;

    int height;

    int index;

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public Graphics2D getGraphics()
    {
        return graphics;
    }

    public PageFormat getPageFormat()
    {
        return pageFormat;
    }

    public int getIndex()
    {
        return index;
    }

    public int getHeight()
    {
        return height;
    }
}
