/*
 * Creates threads the way the default executor factory does, but marks each one daemon so these
 * threads never keep the JVM running.
 */
package app.config;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class DaemonThreadFactory
  implements ThreadFactory
{
  private final ThreadFactory delegate;

  DaemonThreadFactory()
  {
    this.delegate = Executors.defaultThreadFactory();
  }

  public Thread newThread(Runnable r)
  {
    Thread t = this.delegate.newThread(r);
    t.setDaemon(true);
    return t;
  }
}
