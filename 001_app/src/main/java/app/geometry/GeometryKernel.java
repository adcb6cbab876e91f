/*
 * Declares what a geometry kernel supplies: conversion between Point2 and doubles or Distance,
 * point and segment comparators, orientation and side predicates, and segment creation. Segment
 * orders its endpoints with segmentComparator and uses orientation and sideOf for its containment
 * and crossing tests, treating a result of 0 as lying on the line.
 */
package app.geometry;

import java.util.Comparator;

import app.geom.Distance;

/**
 * This produces geometry elements of the same type and provides
 * predicates for these elements.
 */
public interface GeometryKernel {

    public double xOf(Point2 point);

    public double yOf(Point2 point);

    public Distance toInterval(Point2 point);

    public Point2 pointAt(double x, double y);

    public Point2 pointOf(Distance p);

    public Comparator segmentComparator();

    public Comparator xComparator();

    public Comparator yComparator();

    /**
     * Segment.contains treats any nonzero result as the point being off the segment's line.
     */
    public int orientation(Point2 a, Point2 b, Point2 c);

    public int sideOf(Segment segment, Point2 t);

    public boolean isBetween(Point2 a, Point2 b, Point2 c);

    public boolean isOnSegment(Point2 a, Point2 b, Point2 c);

    public boolean isCollinear(Point2 a, Point2 b, Point2 c);

    public Segment newSegment(Point2 start, Point2 end);

    public Comparator parameterComparator();

    public boolean isInside(Point2[] c, Point2 t);

}
