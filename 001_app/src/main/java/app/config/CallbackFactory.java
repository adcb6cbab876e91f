package app.config;

/**
 * Each call returns a new TaskRunner built with a null argument.
 */
final class CallbackFactory extends AbstractCallbackFactory
{
  public ChangeListener2 createListener()
  {
    return new TaskRunner(null);
  }
}
