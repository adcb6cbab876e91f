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

  /** A step that keeps its settings as a persistent state writes that state's options. */
  public void writeExternal(Element element) {
    if (this instanceof com.intellij.openapi.components.PersistentStateComponent<?> component && component.getState() != null) {
      com.intellij.util.xmlb.XmlSerializer.serializeInto(component.getState(), element);
    }
  }

  /** A step that keeps its settings as a persistent state loads that state from the options. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void readExternal(Element element) {
    if (this instanceof com.intellij.openapi.components.PersistentStateComponent component && component.getState() != null) {
      component.loadState(com.intellij.util.xmlb.XmlSerializer.deserialize(element, component.getState().getClass()));
    }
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
