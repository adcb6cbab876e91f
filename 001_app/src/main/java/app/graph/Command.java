/*
 * Action that can be run, reversed with undo, and applied again with redo.
 */
package app.graph;

public interface Command
{
    void execute();
    void undo();
    void redo();
}
