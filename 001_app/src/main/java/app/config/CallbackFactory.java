/*
 * Supplies a TaskRunner, built with a null argument, as the change-list listener.
 */
package app.config;

final class CallbackFactory extends AbstractCallbackFactory
{
  public ChangeListListener createRunner()
  {
    return new TaskRunner(null);
  }
}
