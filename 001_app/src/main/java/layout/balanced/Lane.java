/*
 * Keeps two independent counters for laying items out along a line, and maps between lane
 * coordinates (along, across) and plane x, y. advance steps position by spacing from baseOffset,
 * and nextCursor steps cursor by gap but never below minimum. The extent and position methods
 * compute, from the item count, the values those counters reach. computePoint and its x and y
 * helpers turn lane coordinates into a point around the origin for one of four orientations, with
 * active reversing the along direction; mapOffset and rotateOffset convert back.
 */
package layout.balanced;

import app.geom.Distance;
import app.graph.NodeList;

public class Lane {
    double baseOffset = 0.0D;
    /**
     * minimum is the lowest value nextCursor hands out and gap is its step; spacing is the step
     * used by advance.
     */
    double minimum = 20.0D;
    double gap = 20.0D;
    double originX;
    double originY;
    double startPosition = 0.0D;
    double spacing = 20.0D;
    /**
     * items is only counted in this class; its size drives the extent and position methods.
     */
    public NodeList items = new NodeList();
    public double cursor;
    public double position;
    boolean active;
    /**
     * orientation must be 0 to 3; any other value makes every mapping method throw.
     */
    int orientation;

    Lane(double originX, double originY, int orientation, boolean active) {
        this.orientation = orientation;
        this.active = active;
        this.originX = originX;
        this.originY = originY;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public void setUniformSpacing(double value) {
        this.setMinimumAndGap(value, value);
    }

    /**
     * Sets gap and minimum together; setUniformSpacing passes one value for both.
     */
    public void setMinimumAndGap(double minimum, double gap) {
        this.gap = gap;
        this.setMinimum(minimum);
    }

    /**
     * setBaseOffset leaves position one spacing below baseOffset, so the first advance returns
     * baseOffset. For example, base 50 and spacing 20 yield 50, 70, 90.
     */
    public double advance() {
        this.position += this.spacing;
        return this.position;
    }

    public double nextCursor() {
        // The first value handed out is at least minimum: start 0, minimum 50 and gap 20 give 50,
        // 70, 90. Once the cursor is at or above minimum, each call just adds gap.
        if (this.cursor < this.minimum) {
            this.cursor = Math.max(this.cursor + this.gap, this.minimum);
            if (ChildRequest.guard == 0) {
                return this.cursor;
            }
        }

        this.cursor += this.gap;
        return this.cursor;
    }

    public void setCursor(double cursor) {
        this.cursor = cursor;
    }

    public void setBaseAndStart(double baseOffset, double start) {
        this.setBaseOffset(baseOffset);
        this.setStart(start);
    }

    /**
     * Also moves cursor to start, so nextCursor counts on from here.
     */
    public void setStart(double start) {
        this.startPosition = start;
        this.cursor = start;
    }

    public void setBaseOffset(double baseOffset) {
        this.baseOffset = baseOffset;
        // Reads the current spacing, so spacing has to be set before the base offset for the first
        // advance to land on baseOffset.
        this.position = baseOffset - this.spacing;
    }

    /**
     * Rewinds cursor and position to the stored start and base offset, so the same sequences come
     * out again while spacing and gap are unchanged.
     */
    public void reset() {
        this.setStart(this.startPosition);
        this.setBaseOffset(this.baseOffset);
    }

    /**
     * Equals the cursor value after one nextCursor call per item from startPosition, for a
     * positive gap: max(start + n*gap, minimum + (n-1)*gap). For example, start 0, minimum 50, gap
     * 20 and 3 items give max(60, 90) = 90, the third value of 50, 70, 90. extent computes the
     * same value, and extentOf takes the count as an argument; with no items the result is
     * startPosition.
     */
    public double totalExtent() {
        if (this.items.size() < 1) {
            return this.startPosition;
        } else {
            double fromStart = this.startPosition + this.gap * (double)this.items.size();
            double fromMinimum = this.minimum + this.gap * (double)(this.items.size() - 1);
            return Math.max(fromStart, fromMinimum);
        }
    }

    public double extentOf(int count) {
        if (count == 0) {
            return this.startPosition;
        } else {
            double fromStart = this.startPosition + this.gap * (double)count;
            double fromMinimum = this.minimum + this.gap * (double)(count - 1);
            return Math.max(fromStart, fromMinimum);
        }
    }

    public double extent() {
        if (this.items.size() == 0) {
            return this.startPosition;
        } else {
            double fromStart = this.startPosition + this.gap * (double)this.items.size();
            double fromMinimum = this.minimum + this.gap * (double)(this.items.size() - 1);
            return Math.max(fromStart, fromMinimum);
        }
    }

    /**
     * The value advance gives the last of n items after setBaseOffset, baseOffset + spacing*(n-1);
     * endPosition adds one more step. Both return baseOffset when there are no items.
     */
    public double lastPosition() {
        return this.items.size() < 1 ? this.baseOffset : this.baseOffset + this.spacing * (double)(this.items.size() - 1);
    }

    public double endPosition() {
        return this.items.size() < 1 ? this.baseOffset : this.baseOffset + this.spacing * (double)this.items.size();
    }

    /**
     * Each orientation turns the lane by a quarter step, and active only flips the sign of along.
     * For example, origin (100, 50), orientation 1, active, along 10 and across 5 give (105, 40).
     */
    public Distance computePoint(double along, double across) {
        if (this.active) {
            switch(this.orientation) {
            case 0:
                return new Distance(this.originX - along, this.originY - across);
            case 1:
                return new Distance(this.originX + across, this.originY - along);
            case 2:
                return new Distance(this.originX + along, this.originY + across);
            case 3:
                return new Distance(this.originX - across, this.originY + along);
            default:
                throw new RuntimeException("Cannot be!");
            }
        } else {
            switch(this.orientation) {
            case 0:
                return new Distance(this.originX + along, this.originY - across);
            case 1:
                return new Distance(this.originX + across, this.originY + along);
            case 2:
                return new Distance(this.originX - along, this.originY + across);
            case 3:
                return new Distance(this.originX - across, this.originY - along);
            default:
                throw new RuntimeException("Cannot be!");
            }
        }
    }

    /**
     * Recovers along from a point that computePoint built with the same settings: the example
     * point (105, 40) gives 50 - 40 = 10.
     */
    public double mapOffset(double x, double y) {
        if (this.active) {
            switch(this.orientation) {
            case 0:
                return this.originX - x;
            case 1:
                return this.originY - y;
            case 2:
                return x - this.originX;
            case 3:
                return y - this.originY;
            default:
                throw new RuntimeException("Cannot be!");
            }
        } else {
            switch(this.orientation) {
            case 0:
                return x - this.originX;
            case 1:
                return y - this.originY;
            case 2:
                return this.originX - x;
            case 3:
                return this.originY - y;
            default:
                throw new RuntimeException("Cannot be!");
            }
        }
    }

    /**
     * Recovers across, which computePoint places the same way whether or not active is set, so
     * there is no active branch here: (105, 40) gives 105 - 100 = 5.
     */
    public double rotateOffset(double x, double y) {
        switch(this.orientation) {
        case 0:
            return this.originY - y;
        case 1:
            return x - this.originX;
        case 2:
            return y - this.originY;
        case 3:
            return this.originX - x;
        default:
            throw new RuntimeException("Cannot be!");
        }
    }

    /**
     * Returns the y part of computePoint for the same inputs, without building a Distance.
     */
    public double computeRelativeY(double along, double across) {
        if (this.active) {
            switch(this.orientation) {
            case 0:
                return this.originY - across;
            case 1:
                return this.originY - along;
            case 2:
                return this.originY + across;
            case 3:
                return this.originY + along;
            default:
                throw new RuntimeException("Cannot be!");
            }
        } else {
            switch(this.orientation) {
            case 0:
                return this.originY - across;
            case 1:
                return this.originY + along;
            case 2:
                return this.originY + across;
            case 3:
                return this.originY - along;
            default:
                throw new RuntimeException("Cannot be!");
            }
        }
    }

    /**
     * Returns the x part of computePoint for the same inputs.
     */
    public double shiftFromOrigin(double along, double across) {
        if (this.active) {
            switch(this.orientation) {
            case 0:
                return this.originX - along;
            case 1:
                return this.originX + across;
            case 2:
                return this.originX + along;
            case 3:
                return this.originX - across;
            default:
                throw new RuntimeException("Cannot be!");
            }
        } else {
            switch(this.orientation) {
            case 0:
                return this.originX + along;
            case 1:
                return this.originX + across;
            case 2:
                return this.originX - along;
            case 3:
                return this.originX - across;
            default:
                throw new RuntimeException("Cannot be!");
            }
        }
    }
}
