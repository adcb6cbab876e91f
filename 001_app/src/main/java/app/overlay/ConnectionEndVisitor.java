/*
 * Callback invoked with one ConnectionEnd at a time, for code that walks over ends.
 */
package app.overlay;

public interface ConnectionEndVisitor {
   void visit(ConnectionEnd end);
}
