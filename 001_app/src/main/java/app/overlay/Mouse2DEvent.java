/*
 * An event that carries mouse data with double-precision coordinates, plus an optional extra
 * payload. It can be built from raw fields or from an AWT MouseEvent. In that case the id, time,
 * extended modifiers, button, click count and popup flag are copied, while x and y are given
 * separately by the caller. All fields are final, so an event never changes after it is built.
 */
package app.overlay;

import java.awt.event.MouseEvent;
import java.util.EventObject;

public class Mouse2DEvent extends EventObject {
   private final double x;
   private final double y;
   private final int id;
   private final long when;
   /**
    * When the event is built from a MouseEvent, this holds the extended modifiers from
    * getModifiersEx.
    */
   private final int modifiers;
   private final int button;
   private final int clickCount;
   private final boolean popupTrigger;
   /**
    * Null unless the event is built with a constructor that takes an extra argument.
    */
   private final Object extra;
   /**
    * These constants use the same values as the AWT MouseEvent ids, so an id copied from a
    * MouseEvent compares equal to the matching constant.
    */
   public static final int MOUSE_PRESSED = 501;
   public static final int MOUSE_DRAGGED = 506;
   public static final int MOUSE_RELEASED = 502;
   public static final int MOUSE_CLICKED = 500;
   public static final int MOUSE_ENTERED = 504;
   public static final int MOUSE_EXITED = 505;
   public static final int MOUSE_MOVED = 503;

   public double getX() {
      return this.x;
   }

   public double getY() {
      return this.y;
   }

   public int getId() {
      return this.id;
   }

   public long getWhen() {
      return this.when;
   }

   public int getModifiers() {
      return this.modifiers;
   }

   public int getButton() {
      return this.button;
   }

   public int getClickCount() {
      return this.clickCount;
   }

   public boolean isPopupTrigger() {
      return this.popupTrigger;
   }

   public Object getExtra() {
      return this.extra;
   }

   /**
    * Same as the full constructor with the extra payload set to null.
    */
   public Mouse2DEvent(
      Object source, int id, long when, int modifiers, double x, double y, int button, int clickCount, boolean popupTrigger
   ) {
      this(source, null, id, when, modifiers, x, y, button, clickCount, popupTrigger);
   }

   public Mouse2DEvent(
      Object source, Object extra, int id, long when, int modifiers, double x, double y, int button, int clickCount, boolean popupTrigger
   ) {
      super(source);
      this.extra = extra;
      this.y = y;
      this.x = x;
      this.id = id;
      this.when = when;
      this.modifiers = modifiers;
      this.button = button;
      this.clickCount = clickCount;
      this.popupTrigger = popupTrigger;
   }

   /**
    * x and y come from the caller rather than the MouseEvent, so the caller picks the coordinate
    * space.
    */
   public Mouse2DEvent(Object source, double x, double y, MouseEvent event) {
      this(source, null, x, y, event);
   }

   public Mouse2DEvent(Object source, Object extra, double x, double y, MouseEvent event) {
      this(source, extra, event.getID(), event.getWhen(), event.getModifiersEx(), x, y, event.getButton(), event.getClickCount(), event.isPopupTrigger());
   }

   /**
    * Builds a one-line summary of every field except source and extra, with the id shown as a
    * label chosen by the switch below.
    */
   public String toString() {
      String name;
      boolean enabled = ConnectionEnd.ENABLED;
      lookup: {
         switch (this.id) {
            case 500:
               name = "MOUSE_CLICKED";
               if (!enabled) {
                  break lookup;
               }
            case 501:
               name = "MOUSE_PRESSED";
               if (!enabled) {
                  break lookup;
               }
            case 502:
               name = "MOUSE_RELEASED";
               if (!enabled) {
                  break lookup;
               }
            case 503:
               name = "MOUSE_MOVED";
               if (!enabled) {
                  break lookup;
               }
            case 504:
               name = "MOUSE_ENTERED";
               if (!enabled) {
                  break lookup;
               }
            case 505:
               name = "MOUSE_EXITED";
               if (!enabled) {
                  break lookup;
               }
            case 506:
               name = "MOUSE_DRAGGED";
               if (!enabled) {
                  break lookup;
               }
            // Ids outside the seven constants get the label unknown.
            default:
               name = "unknown";
               break lookup;
         }
      }

      return new StringBuffer()
         .append("Mouse2DEvent[")
         .append("x=")
         .append(this.x)
         .append(", ")
         .append("y=")
         .append(this.y)
         .append(", ")
         .append("id=")
         .append(name)
         .append(", ")
         .append("when=")
         .append(this.when)
         .append(", ")
         .append("modifiers=")
         .append(this.modifiers)
         .append(", ")
         .append("button=")
         .append(this.button)
         .append(", ")
         .append("clickCount=")
         .append(this.clickCount)
         .append(", ")
         .append("popupTrigger=")
         .append(this.popupTrigger)
         .append("]")
         .toString();
   }
}
