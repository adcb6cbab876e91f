package app.layout.force;

import java.util.Comparator;

/**
 * Orders layout nodes by y (vertical) or x.
 */
final class ConstructorTag implements Comparator {
   private final boolean vertical;

   ConstructorTag( final ConstraintApplier owner, final boolean vertical ) {
      this.vertical = vertical;
   }

   public int compare( final Object o1, final Object o2 ) {
      final LayoutNodeView n1 = (LayoutNodeView) o1;
      final LayoutNodeView n2 = (LayoutNodeView) o2;
      return vertical ? Double.compare( n1.getY(), n2.getY() ) : Double.compare( n1.getX(), n2.getX() );
   }
}
