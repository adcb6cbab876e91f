/*
 * Holds the rank, position, size, side and bounding interval of one routing entry. The fields are
 * set once in the constructor and only read afterwards.
 */
package app.layout2;

import app.geom.Interval;

public class RoutingRecord {

    private int rank;

    private double position;

    private double size;

    private Interval boundingBox;

    private byte side;

    public RoutingRecord(int rank, double position, Interval boundingBox, byte side, double size) {
      this.rank = rank;
      this.position = position;
      // A new Interval is built from the argument instead of storing the caller's instance.
      this.boundingBox = new Interval(boundingBox);
      this.side = side;
      this.size = size;
    }

    public int getRank() {
      return rank;
    }

    public double getPosition() {
      return position;
    }

    public Interval getBoundingBox() {
      return boundingBox;
    }

    public byte getSide() {
      return side;
    }

    public double getSize() {
      return size;
    }

}
