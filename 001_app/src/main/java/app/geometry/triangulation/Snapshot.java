/*
 * Holds a page point plus two public lists, items and backlog, that start empty for callers to
 * fill; getPage and toString both expose the point.
 */
package app.geometry.triangulation;

import java.util.ArrayList;

import app.geometry.Point2;

public class Snapshot
{
    public ArrayList items;
    public ArrayList backlog;
    Point2 page;

    public Snapshot(Point2 pagePoint)
    {
        page = pagePoint;
        items = new ArrayList();
        backlog = new ArrayList();
    }

    public Object getPage()
    {
        return page;
    }

    public String toString()
    {
        return page.toString();
    }
}
