package app.layout.force;

/**
 * A column or row of the partition grid seen as a box: position, size, and its extent along its
 * own axis (a column's width, a row's height).
 */
interface ForceVector {

   double getX();

   double getY();

   double getWidth();

   double getHeight();

   double getExtent();
}
