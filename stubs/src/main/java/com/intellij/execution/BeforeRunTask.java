// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.openapi.util.Key;
import org.jdom.Element;

/** A step that runs before a configuration starts (a build, say), made by its provider. */
public abstract class BeforeRunTask<T extends BeforeRunTask<?>> implements Cloneable {
  protected final Key<T> myProviderId;
  private boolean myIsEnabled;

  protected BeforeRunTask(Key<T> providerId) {
    myProviderId = providerId;
  }

  public final Key<T> getProviderId() {
    return myProviderId;
  }

  public boolean isEnabled() {
    return myIsEnabled;
  }

  public void setEnabled(boolean isEnabled) {
    myIsEnabled = isEnabled;
  }

  public void writeExternal(Element element) {
  }

  public void readExternal(Element element) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public BeforeRunTask<T> clone() {
    try {
      return (BeforeRunTask<T>)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
