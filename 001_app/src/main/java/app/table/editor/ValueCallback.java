/*
 * Callback interface that receives a ComponentHost through its single accept method.
 */
package app.table.editor;

interface ValueCallback
{
  void accept(ComponentHost componentHost);
}
