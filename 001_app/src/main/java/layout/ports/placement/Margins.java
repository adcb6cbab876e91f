/*
 * Immutable record of start, width and offset, with total fixed at construction as offset plus
 * width; for example, offset 10 and width 40 give total 50.
 */
package layout.ports.placement;

class Margins
{
    private final double start;
    private final double width;
    private final double offset;
    private final double total;

    public double getOffset() {
        return this.offset;
    }

    public double getWidth() {
        return this.width;
    }

    public double getTotal() {
        return this.total;
    }

    public double getStart() {
        return this.start;
    }

    private Margins(final double start, final double width, final double offset) {
        this.start = start;
        this.width = width;
        this.offset = offset;
        this.total = offset + width;
    }
}
