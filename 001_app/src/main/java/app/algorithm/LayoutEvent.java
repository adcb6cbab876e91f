package app.algorithm;

import java.util.EventObject;

/**
 * Instances of this class define events which can occur during
 * an execution of a layout algorithm.
 */
public class LayoutEvent extends EventObject {

    /**
     * Any short is accepted here; the constructors do not check it against the KIND_ constants.
     */
    private final short kind;
    private final Throwable cause;
    
    /** Kind of layout events: unspecified */
    public static final short KIND_UNSPECIFIED = 0;
  /** Kind of layout events: warning */
  public static final short KIND_WARNING = 1;

    /** Kind of layout events: notice */
    public static final short KIND_NOTICE = 2;
  
  /** Kind of layout events: error */
  public static final short KIND_ERROR = 3;

    /** Kind of layout events: fatal */
    public static final short KIND_FATAL = 4;

    /**
     * Creates a new layout event with appropriate fields.
   * The kind of this layout event is <code>KIND_ERROR</code>
   *
     * @param layout the layout that fired this event
     * @param cause the throwable that caused this event
     */
    public LayoutEvent(AbstractAlgorithm layout, Throwable cause) {
        // An event built with a cause is always KIND_ERROR.
        this (layout, KIND_ERROR, cause);
    }

    /**
     * Creates a new layout event of the given kind without a cause.
     *
   * @param layout the layout that fired this event
   * @param kind the kind of this event
     */
    public LayoutEvent(AbstractAlgorithm layout, short kind) {
        // For events created this way, getCause returns null.
        this(layout, kind, null);
    }

    private LayoutEvent(AbstractAlgorithm layout, short kind, Throwable cause) {
        // EventObject rejects a null source with IllegalArgumentException, so layout must not be
        // null.
        super (layout);
        this.kind = kind;
        this.cause = cause;
    }

    /**
     * Obtains the layout which this event has been fired
   *
   * @return the layout of this event.
     */
    public AbstractAlgorithm getLayout() {
        // The cast always succeeds here, because every constructor takes the source as an
        // AbstractAlgorithm.
        return (AbstractAlgorithm)super.getSource();
    }

    /**
     * Obtains the kind of this layout event.
   *
   * @return the information kind of this event.
     */
    public short getKind() {
        return kind;
    }

  /**
   * Obtains the throwable that caused this layout event.
   *
   * @return throwable
   */
  public Throwable getCause() {
    return cause;
  }
}
