package route.planner;

/**
 * A grid of cells, each free or blocked, over the cell columns x0 to x0 + width - 1 and rows
 * y0 to y0 + height - 1; cells outside count as free. A label's shape marked in such a grid can be
 * moved about another grid of blocked cells until it lies on free cells only ({@link #placeIn}).
 */
class SideKind {
    private final int x0, y0, width, height;
    private final SafeBitSet cells;
    private int offsetX, offsetY;

    SideKind(int x0, int y0, int width, int height) {
        this.x0 = x0;
        this.y0 = y0;
        this.width = Math.max(width, 0) + 1;
        this.height = Math.max(height, 0) + 1;
        this.cells = new SafeBitSet(this.width * this.height);
    }

    private boolean inside(int x, int y) {
        return x >= x0 && x < x0 + width && y >= y0 && y < y0 + height;
    }

    boolean isMarked(int x, int y) {
        return inside(x, y) && cells.get((y - y0) * width + (x - x0));
    }

    void mark(int x, int y, boolean blocked) {
        if (!inside(x, y))
            return;
        if (blocked)
            cells.set((y - y0) * width + (x - x0));
        else
            cells.clear((y - y0) * width + (x - x0));
    }

    /**
     * Blocks the cells from (x1, y1) up to, but without, (x2, y2).
     */
    void fill(int x1, int y1, int x2, int y2) {
        for (int y = Math.max(y1, y0); y < Math.min(y2, y0 + height); y++)
            cells.set((y - y0) * width + Math.max(x1, x0) - x0, (y - y0) * width + Math.min(x2, x0 + width) - x0);
    }

    /**
     * Blocks every cell the other grid blocks.
     */
    void include(SideKind other) {
        for (int y = other.y0; y < other.y0 + other.height; y++)
            for (int x = other.x0; x < other.x0 + other.width; x++)
                if (other.isMarked(x, y))
                    mark(x, y, true);
    }

    /**
     * Blocks the cells a marked outline encloses: every cell that cannot be reached from the grid's
     * border through free cells.
     */
    void seal() {
        boolean[] outside = new boolean[width * height];
        int[] stack = new int[width * height];
        int top = 0;
        for (int x = 0; x < width; x++) {
            top = push(outside, stack, top, x, 0);
            top = push(outside, stack, top, x, height - 1);
        }
        for (int y = 0; y < height; y++) {
            top = push(outside, stack, top, 0, y);
            top = push(outside, stack, top, width - 1, y);
        }
        while (top > 0) {
            int i = stack[--top];
            int x = i % width, y = i / width;
            if (x > 0) top = push(outside, stack, top, x - 1, y);
            if (x < width - 1) top = push(outside, stack, top, x + 1, y);
            if (y > 0) top = push(outside, stack, top, x, y - 1);
            if (y < height - 1) top = push(outside, stack, top, x, y + 1);
        }
        for (int i = 0; i < outside.length; i++)
            if (!outside[i])
                cells.set(i);
    }

    private int push(boolean[] outside, int[] stack, int top, int x, int y) {
        int i = y * width + x;
        if (outside[i] || cells.get(i))
            return top;
        outside[i] = true;
        stack[top] = i;
        return top + 1;
    }

    private boolean hits(SideKind wall, int dx, int dy) {
        for (int i = cells.nextSetBit(0); i >= 0 && i < width * height; i = cells.nextSetBit(i + 1))
            if (wall.isMarked(x0 + i % width + dx, y0 + i / width + dy))
                return true;
        return false;
    }

    /**
     * Looks for the nearest shift of this shape, at most radius cells away in steps of the given
     * size (of single cells when not snapping), after which it lies on free cells of the wall and
     * the shifted reference cell (x, y) lies in the region (given in cells). The shift found is
     * kept for {@link #offsetX()} and {@link #offsetY()}.
     */
    boolean placeIn(SideKind wall, int x, int y, int step, int radius, app.geom.DoubleRect region, boolean snap) {
        int s = snap ? Math.max(step, 1) : 1;
        for (int r = 0; r <= radius; r += s) {
            for (int dy = -r; dy <= r; dy += s) {
                for (int dx = -r; dx <= r; dx += s) {
                    if (Math.max(Math.abs(dx), Math.abs(dy)) != r)
                        continue;
                    if (region != null && !region.contains(x + dx + 0.5, y + dy + 0.5, 0.5))
                        continue;
                    if (!hits(wall, dx, dy)) {
                        offsetX = dx;
                        offsetY = dy;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    int offsetX() {
        return offsetX;
    }

    int offsetY() {
        return offsetY;
    }
}
