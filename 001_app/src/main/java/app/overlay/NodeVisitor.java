/*
 * Callback interface that receives one ModelElement per visit call.
 */
package app.overlay;

public interface NodeVisitor {

  public void visit(ModelElement target);
}
