/*
 * Records which element identities change while a caller works through a wrapped ElementOwner.
 * Each lookup or registration is forwarded to the delegate and then passed through track. A data
 * object gets a light copy saved on first access, while any other element gets a listener attached
 * to its model. Model events and additions go straight into myModified, and getModified also
 * reports each copied identity whose current element is gone or differs from its copy. dispose
 * detaches the listeners and must run after the work is done, as tracking does in its finally
 * block.
 */
package com.intellij.database.schemaEditor;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelLightCopier;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModelListener;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbTrackingElementOwner extends DbDelegatingElementOwner implements Disposable {
  private static final Logger LOG = Logger.getInstance(DbTrackingElementOwner.class);
  /**
   * Identities known to be modified, gathered from model events, additions and registrations of
   * new elements; insertion order is kept.
   */
  private final @NotNull Set<ElementIdentity<?>> myModified = new LinkedHashSet<>();
  /**
   * Light copies of data objects, taken when each is first seen and compared only inside
   * getModified, since addModelListener never subscribes to data objects.
   */
  private final @NotNull Map<ElementIdentity<?>, BasicElement> myPossiblyModified = new LinkedHashMap<>();
  /**
   * Models already given myListener, so each model is subscribed and forced into notifications
   * once, and undone once in dispose.
   */
  private final @NotNull Set<BasicModModel> myListened = new HashSet<>();
  private final @NotNull BasicModelListener myListener = this::modelChanged;

  /**
   * Tracks modified elements while running the consumer.
   *
   * @return set of modified identities within consumer execution
   */
  public static @NotNull Set<ElementIdentity<?>> tracking(@NotNull ElementOwner owner, @NotNull Consumer<ElementOwner> consumer) {
    // The tracker is disposed even if the consumer throws, so no listener or forced notification
    // stays on a model; the result is built before disposal.
    DbTrackingElementOwner tracker = new DbTrackingElementOwner(owner);
    try {
      consumer.accept(tracker);
      return tracker.getModified();
    }
    finally {
      Disposer.dispose(tracker);
    }
  }

  private DbTrackingElementOwner(@NotNull ElementOwner delegate) {
    super(delegate);
    // Elements the owner adds are passed to onAddedToOwner, which marks them modified and listens
    // to their model.
    addListener(this::onAddedToOwner, this);
  }

  public Set<ElementIdentity<?>> getModified() {
    Set<ElementIdentity<?>> modified = new LinkedHashSet<>(myModified);
    for (var entry : myPossiblyModified.entrySet()) {
      // super.findElement bypasses track, so this check takes no new copies. Example: a data
      // object copied on first find and then edited no longer equals its copy and is reported; one
      // that was dropped yields null and is reported too.
      var element = super.findElement(entry.getKey());
      var changed = element == null || !ModelLightCopier.equals(element, entry.getValue());
      if (changed)
        modified.add(entry.getKey());
    }
    return modified;
  }

  @Override
  public void dispose() {
    boolean missingModify = false;
    for (BasicModModel model : myListened) {
      // Pending notifications here mean changes never reached modelChanged, so the result may lack
      // them; this is logged once after every model is detached.
      missingModify |= BaseModel.hasUnfiredNotifications(model);
      BaseModel.forceNotifications(model, false);
      model.removeListener(myListener);
    }
    if (missingModify) {
      LOG.error("Missing modify on model");
    }
  }

  private void modelChanged(Set<BasicElement> created, Set<BasicElement> changed, Set<BasicElement> dropped) {
    for (BasicElement element : dropped) {
      // Uses myDelegate directly rather than the tracking overrides, so handling an event neither
      // copies nor subscribes anything new.
      ElementIdentity<?> id = myDelegate.findIdentity(element);
      if (id != null) {
        myDelegate.drop(id);
        myModified.add(id);
      }
    }
    for (BasicElement element : created) {
      onCreated(element);
    }
    for (BasicElement element : changed) {
      ElementIdentity<?> id = myDelegate.findIdentity(element);
      if (id != null) {
        myModified.add(id);
      }
    }
  }

  private void onAddedToOwner(@NotNull BasicElement e, @NotNull ElementIdentity<?> id) {
    addModelListener(e);
    myModified.add(id);
  }

  /**
   * Returns the element's identity, first registering it and any unknown ancestors from the top
   * down. Example: a new column in a new table of a known schema registers the table under the
   * schema, then the column under the table, and marks both modified.
   */
  private ElementIdentity<BasicElement> onCreated(BasicElement element) {
    ElementIdentity<BasicElement> identity = myDelegate.findIdentity(element);
    if (identity != null) return identity;
    BasicElement father = element.getParent();
    // An unknown element with no parent cannot be placed, so null is returned and its child is
    // registered with a null parent identity.
    if (father == null) return null;
    ElementIdentity<BasicElement> fatherId = onCreated(father);
    identity = myDelegate.register(fatherId, element);
    myModified.add(identity);
    return identity;
  }

  private <E extends BasicElement> E track(@Nullable E e, @Nullable ElementIdentity<E> id) {
    track(id, e);
    return e;
  }

  private <E extends BasicElement> ElementIdentity<E> track(@Nullable ElementIdentity<E> id, @Nullable E e) {
    if (id != null && e != null) {
      if (e instanceof BasicDataObject) {
        // computeIfAbsent keeps the first copy, so later accesses compare against the state at
        // first access, not a newer one.
        myPossiblyModified.computeIfAbsent(id, __ -> ModelLightCopier.copyData(e, false));
      }
      else {
        addModelListener(e);
      }
    }
    return id;
  }

  private void addModelListener(@Nullable BasicElement e) {
    BasicModModel model = e != null && !(e instanceof BasicDataObject) ? (BasicModModel)e.getModel() : null;
    if (model != null && myListened.add(model)) {
      model.addListener(myListener);
      BaseModel.forceNotifications(model, true);
    }
  }

  @Override
  public @NotNull <E extends BasicElement> ElementIdentity<E> identify(@NotNull E e) {
    return track(super.identify(e), e);
  }

  @Override
  public @Nullable <E extends BasicElement> ElementIdentity<E> findIdentity(@NotNull E e) {
    return track(super.findIdentity(e), e);
  }

  @Override
  public <E extends BasicElement> @Nullable E findElement(@Nullable ElementIdentity<E> id) {
    return track(super.findElement(id), id);
  }

  @Override
  public <S extends BasicElement, T extends BasicElement> @NotNull ElementIdentity<T> identifyInlineRef(@NotNull S owner,
                                                                                                        @NotNull BasicMetaReference<S, T> ref,
                                                                                                        @NotNull T e) {
    return track(super.identifyInlineRef(owner, ref, e), e);
  }

  @Override
  public @Nullable <E extends BasicElement> E findOrCreate(@NotNull ElementIdentity<E> identity) {
    return track(super.findOrCreate(identity), identity);
  }

  @Override
  public <E extends BasicElement> void drop(@NotNull ElementIdentity<E> id) {
    // Looking the element up first copies it or listens to its model, so its removal shows up in
    // getModified.
    find(id); // track the element before it is dropped
    super.drop(id);
  }

  @Override
  public @NotNull <E extends BasicElement> ElementIdentity<E> register(@Nullable ElementIdentity<?> parent, @NotNull E object) {
    return track(super.register(parent, object), object);
  }

  @Override
  public <E extends BasicElement> void addMatch(@NotNull ElementIdentity<E> identity, @NotNull E object) {
    super.addMatch(identity, track(object, identity));
  }

  @Override
  public <E extends BasicElement> @Nullable E find(@NotNull ElementIdentity<E> id) {
    return track(super.find(id), id);
  }
}
