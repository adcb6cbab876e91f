/*
 * Wraps a NodeMap so that stored doubles pass through to the delegate while the largest finite
 * value stored so far is tracked, and reads return a distance below that maximum. Only doubles are
 * supported: set ignores non-Double data, and the int and boolean accessors throw
 * UnsupportedOperationException. getRaw and peekDouble skip the transformation and read the
 * delegate directly.
 */
package app.layout.chart;

import app.graph.NodeMap;

class MaxTrackingWrapper implements NodeMap {
    private final NodeMap delegate;
    private final double offset;
    private double maxSeen;

    private MaxTrackingWrapper(NodeMap delegate, double offset) {
        this.delegate = delegate;
        this.offset = offset;
        this.maxSeen = -Double.MAX_VALUE;
    }

    public NodeMap getDelegate() {
        return this.delegate;
    }

    public void set(Object key, Object data) {
        if (data instanceof Double) {
            setDouble(key, ((Double) data).doubleValue());
        }
    }

    public void setDouble(Object key, double data) {
        this.delegate.setDouble(key, data);
        // Infinite and NaN values still reach the delegate but never raise the maximum, which
        // starts at -Double.MAX_VALUE.
        if (!Double.isInfinite(data) && !Double.isNaN(data) && data > this.maxSeen) {
            this.maxSeen = data;
        }
    }

    public Object get(Object key) {
        return new Double(getDouble(key));
    }

    // Reports how far a value lies below the largest finite value seen, plus the offset
    public double getDouble(Object key) {
        // E.g. with maximum 10 and offset 1, a stored 4 reads as 7 and a stored 10 as 1; values
        // above the maximum, or any value before a finite set, read as just the offset.
        double defaultValue = this.delegate.getDouble(key);
        // Non-finite stored values read as 0, not as the offset.
        if (Double.isNaN(defaultValue) || Double.isInfinite(defaultValue)) {
            defaultValue = 0.0;
        } else {
            defaultValue = this.offset + Math.max(this.maxSeen - defaultValue, 0.0);
        }
        return defaultValue;
    }

    public void setInt(Object key, int data) {
        throw new UnsupportedOperationException();
    }

    public void setBool(Object key, boolean data) {
        throw new UnsupportedOperationException();
    }

    public int getInt(Object key) {
        throw new UnsupportedOperationException();
    }

    public boolean getBool(Object key) {
        throw new UnsupportedOperationException();
    }

    public Object getRaw(Object key) {
        return this.delegate.get(key);
    }

    public double peekDouble(Object key) {
        return this.delegate.getDouble(key);
    }
}
