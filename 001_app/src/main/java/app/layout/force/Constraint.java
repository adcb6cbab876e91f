/*
 * One step of a layout run, applied with the run's context and graph model.
 */
package app.layout.force;

public interface Constraint {

   public void apply( LayoutContext context, GraphModel model );

}
