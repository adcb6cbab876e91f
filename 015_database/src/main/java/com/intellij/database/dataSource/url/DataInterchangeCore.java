package com.intellij.database.dataSource.url;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.PairConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The values the fields of a URL editor's group share: the URL parameters and the extra properties the fields keep (as
 * additional properties of the data source). A change tells the property listeners of the property, and the grouped
 * listeners of the batch of changes it belongs to.
 */
public class DataInterchangeCore {
  private final Map<String, String> myProperties = new LinkedHashMap<>();
  private final Set<String> myPersistentProperties = new LinkedHashSet<>();
  private final List<PropertyChangeListener> myListeners = new CopyOnWriteArrayList<>();
  private final List<NestedChangeListener> myGroupedListeners = new CopyOnWriteArrayList<>();
  private int myDepth;

  public @Nullable String getProperty(@NotNull String name) {
    return myProperties.get(name);
  }

  public void putProperty(@NotNull String name, @Nullable String value) {
    putProperties(putter -> putter.consume(name, value));
  }

  /** Puts several properties in one batch: the grouped listeners hear of the batch once. */
  public void putProperties(@NotNull Consumer<? super PairConsumer<String, String>> filler) {
    myDepth++;
    try {
      PairConsumer<String, String> putter = (name, value) -> {
        String old = value == null ? myProperties.remove(name) : myProperties.put(name, value);
        if (!Objects.equals(old, value)) {
          PropertyChangeEvent event = new PropertyChangeEvent(this, name, old, value);
          for (PropertyChangeListener listener : myListeners) listener.propertyChange(event);
        }
      };
      filler.accept(putter);
    }
    finally {
      myDepth--;
    }
    for (NestedChangeListener listener : myGroupedListeners) listener.nestedChange(myDepth);
  }

  /** The properties the fields keep in the data source (beyond the URL's parameters). */
  public @NotNull Collection<String> getPersistentProperties() {
    return myPersistentProperties;
  }

  public void addPersistentProperty(@NotNull String name) {
    myPersistentProperties.add(name);
  }

  public void addPropertyChangeListener(@NotNull PropertyChangeListener listener, @NotNull Disposable parent) {
    myListeners.add(listener);
    Disposer.register(parent, () -> myListeners.remove(listener));
  }

  /** The listener hears of each batch of changes, with its depth (0: the outermost batch has ended). */
  public void addGroupedChangeListener(@NotNull NestedChangeListener listener, @NotNull Disposable parent) {
    myGroupedListeners.add(listener);
    Disposer.register(parent, () -> myGroupedListeners.remove(listener));
  }

  public interface NestedChangeListener {
    void nestedChange(int depth);
  }
}
