/*
 * Holds an immutable weight, a visibility flag and a byte of style flag bits, and derives a fixed
 * priority from those bits once, in the constructor.
 */
package app.graph.route;

class Evaluation {

	// flag bits
	static final byte FLAG_HIDDEN = 0x20;
    static final byte FLAG_BOLD = 0x01;
	static final byte FLAG_ITALIC = 0x02;
	static final byte FLAG_UNDERLINED = 0x04;
	static final byte FLAG_BOXED = 0x08;
	static final byte FLAG_SHADED = 0x10;

	private final double weight;
	private final byte flags;
	private final int priority;
	private final boolean visible;

    Evaluation(double weight, byte flags, boolean visible) {
        this.weight = weight;
        this.flags = flags;
        // The checks run in the order hidden, shaded, boxed, underlined, and the first set bit
        // wins: flags 0x18 (boxed and shaded) give 16, and bold or italic alone give 0.
        this.priority = isHidden()? -1000 : isShaded()? 16 :
                isBoxed()? 15 : isUnderlined()? 10 : 0;
        this.visible = visible;
    }

    public boolean isHidden() {
        return (flags & FLAG_HIDDEN) != 0;
    }

    public boolean isBold() {
        return (flags & FLAG_BOLD) != 0;
    }
    
    public boolean isItalic() {
        return (flags & FLAG_ITALIC) != 0;
    }

    public boolean isUnderlined() {
        return (flags & FLAG_UNDERLINED) != 0;
    }

    public boolean isBoxed() {
        return (flags & FLAG_BOXED) != 0;
    }

    public boolean isShaded() {
        return (flags & FLAG_SHADED) != 0;
    }

    /**
     * Gets the priority derived from the flags: hidden (-1000),
     * shaded (16), boxed (15), underlined (10), otherwise 0.
     *
     * @return    the priority
     */
    public int getPriority() {
        return priority;
    }

    public boolean isVisible() {
        return visible;
    }

    public double getWeight() {
        return weight;
    }

}
