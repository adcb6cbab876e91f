/*
 * Reads and stores one byte of data per ConnectionEnd.
 */
package app.overlay;

public interface Tracker {
    byte getByte(ConnectionEnd end);

    void setByte(ConnectionEnd end, byte value);
}
