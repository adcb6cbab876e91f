/*
 * Callback contract for receiving a changed list or a clear notice.
 */
package app.config;

import java.util.List;

public abstract interface ChangeListListener
{
  public abstract void onChange(List paramList);

  public abstract void onClear();
}
