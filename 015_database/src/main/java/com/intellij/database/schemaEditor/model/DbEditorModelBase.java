/*
 * Binds an editor model to one state object and one applier, and routes state changes to the
 * controller's event dispatcher. A change in the state runs the runnable subscribed in the
 * constructor, which calls the applier's modified hook, which by default broadcasts a modified
 * event. Registering through the state adds the applier's weakly wrapped listener to the
 * dispatcher and fires created; unregistering fires removed and then drops that listener.
 * ApplierBase looks up the model's element through the owner before calling its abstract apply,
 * reset and compare hooks. MultiApplierBase instead resolves one model per member identity of a
 * multi-element identity.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaType;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.applier.DbModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbModelMultiApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.lang.ref.WeakReference;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor casts the state to StateBase and the applier to ApplierBase, so both must extend
 * those nested classes or construction fails with ClassCastException.
 */
public class DbEditorModelBase<E extends BasicElement, S extends DbModelState> implements DbEditorModel<E, S> {
  private final DbEditorModelController myController;
  private final @NlsContexts.Label String myTitle;

  private final @NotNull S myState;
  private final DbModelApplier<E, S> myApplier;
  private final DbModelMultiApplier<E, S> myMultiApplier;
  private final DbEditorModelListener myListener;
  /**
   * The dispatcher gets only this weak wrapper, while myListener keeps the strong reference, so
   * the applier listener stays reachable for as long as this model is.
   */
  private final WeakListener myWeakListener;
  private final DbModelIdentity<E, S> myModelIdentity;

  public DbEditorModelBase(@NotNull DbEditorModelController controller,
                           @NotNull ElementIdentity<E> identity,
                           @NlsContexts.Label @Nullable String title,
                           @NotNull S state,
                           @NotNull DbModelApplier<E, S> applier,
                           @Nullable DbModelMultiApplier<E, S> multiApplier) {
    myController = controller;
    myTitle = title;
    myState = state;
    myApplier = applier;
    ((StateBase)myState).subscribe(this::fireModified);

    myMultiApplier = multiApplier;

    // Pairs the element identity with the applier's internal key, and getIdentity and
    // getModelInternalKey read back from this pair.
    myModelIdentity = new DbModelIdentity<>(identity, myApplier.getModelInternalKey());
    // ApplierBase.createListener returns null by default, and in that case no wrapper is made and
    // register adds no listener.
    myListener = ((ApplierBase<E, S>)applier).createListener(this);
    myWeakListener = myListener == null ? null : new WeakListener(myListener);

    // Runs last, so the controller only gets this model after every field has been set.
    myController.track(this);
  }

  /**
   * The runnable bound to the state, which sends the change through the applier so an applier can
   * override modified(model) and change or suppress the broadcast.
   */
  private void fireModified() {
    //noinspection unchecked
    ((ApplierBase<E, S>)myApplier).modified(this);
  }

  @Override
  public @NotNull DbModelIdentity<E, S> getModelIdentity() {
    return myModelIdentity;
  }

  @Override
  public @NotNull S getState() {
    return myState;
  }

  @Override
  public @NotNull DbModelApplier<E, S> getApplier() {
    return myApplier;
  }

  @Override
  public @Nullable DbModelMultiApplier<E, S> getMultiApplier() {
    return myMultiApplier;
  }

  @Override
  public final @NotNull ElementIdentity<E> getIdentity() {
    return myModelIdentity.getIdentity();
  }

  @Override
  public @NotNull BasicMetaId getModelInternalKey() {
    return myModelIdentity.getInternalKey();
  }

  @Override
  public @NotNull Dbms getDbms() {
    // Asks the controller on each call instead of caching, so the result follows whatever the
    // controller maps the identity to.
    return getController().getDbms(getIdentity());
  }

  @Override
  public final @NotNull DbEditorModelController getController() {
    return myController;
  }

  @Override
  public final @Nullable String getTitle() {
    return myTitle;
  }

  /**
   * Registration is tracked in the state, and the model is passed in so the state can reach its
   * controller's dispatcher and weak listener.
   */
  @Override
  public boolean register() {
    return ((StateBase)getState()).register(this);
  }

  @Override
  public boolean unregister() {
    return ((StateBase)getState()).unregister(this);
  }

  @Override
  public boolean isRegistered() {
    return ((StateBase)getState()).isRegistered();
  }

  /**
   * Goes through the state rather than calling fireModified, so subclass-triggered changes take
   * the same path as state changes.
   */
  protected void modified() {
    ((StateBase)getState()).modified();
  }

  /**
   * Delivers the event to every listener currently added to the controller's dispatcher, including
   * registered applier listeners.
   */
  private static void modifiedImpl(@NotNull DbEditorModel<?, ?> model) {
    DbEditorModelController controller = model.getController();
    controller.getEventDispatcher().getMulticaster().modified(model);
  }

  private static void appliedImpl(@NotNull DbEditorModel<?, ?> model) {
    DbEditorModelController controller = model.getController();
    controller.getEventDispatcher().getMulticaster().applied(model);
  }

  protected String getDebugString() {
    String title = getTitle();
    // With no title, the debug text falls back to the internal key's name, so an untitled model
    // prints as its identity followed by that name.
    return title == null ? getModelInternalKey().name : title;
  }

  @Override
  public String toString() {
    return getIdentity() + " " + getDebugString();
  }

  /**
   * Holds the flags shared by all model states and one bound change listener, and fires it only
   * when a flag really changes.
   */
  public static class StateBase implements DbModelState {
    protected Runnable myListener;

    private boolean myRegistered;
    private boolean myEnabled = true;
    private boolean myInconsistent;
    /**
     * Only ever increases, so a differing counter marks a forced change that
     * transferForceModifiedFrom can carry to another state.
     */
    private int myForceModifiedCounter;

    protected void subscribe(@NotNull Runnable listener) {
      // A state can back only one model, and a second subscribe fails with AssertionError.
      if (myListener != null) throw new AssertionError("Already bound");
      myListener = listener;
    }

    public final void modified() {
      // Before subscribe has run, changes are recorded silently.
      if (myListener != null) myListener.run();
    }

    @Override
    public boolean isEnabled() {
      return myEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
      // Setting the same value again returns early and fires no event, which keeps copyState from
      // flooding listeners.
      if (myEnabled == enabled) return;

      myEnabled = enabled;
      modified();
    }

    @Override
    public boolean isInconsistent() {
      return myInconsistent;
    }

    @Override
    public void setInconsistent(boolean inconsistent) {
      if (myInconsistent == inconsistent) return;

      myInconsistent = inconsistent;
      modified();
    }

    public void forceModified() {
      myForceModifiedCounter++;
      modified();
    }

    public void transferForceModifiedFrom(@NotNull DbModelState o) {
      // Example: if the source counter is 3 and this one is 1, this becomes 3 and fires modified
      // once, while equal counters or a source that is not a StateBase change nothing.
      if (o instanceof StateBase && ((StateBase)o).myForceModifiedCounter != myForceModifiedCounter) {
        myForceModifiedCounter = ((StateBase)o).myForceModifiedCounter;
        modified();
      }
    }

    public boolean register(@NotNull DbEditorModel<?, ?> model) {
      // A second register returns false and fires no second created event.
      if (myRegistered) return false;

      myRegistered = true;

      EventDispatcher<DbEditorModelListener> dispatcher = model.getController().getEventDispatcher();
      DbEditorModelListener applierListener = model instanceof DbEditorModelBase ? ((DbEditorModelBase<?, ?>)model).myWeakListener : null;

      // The listener is added before created fires, so the applier's own listener also receives
      // the created event.
      if (applierListener != null) dispatcher.addListener(applierListener);
      dispatcher.getMulticaster().created(model);
      return true;
    }

    public boolean unregister(@NotNull DbEditorModel<?, ?> model) {
      if (!myRegistered) return false;

      myRegistered = false;

      EventDispatcher<DbEditorModelListener> dispatcher = model.getController().getEventDispatcher();
      // removed fires while the applier listener is still attached, so it sees its own model's
      // removal before it is detached.
      dispatcher.getMulticaster().removed(model);

      DbEditorModelListener applierListener = model instanceof DbEditorModelBase ? ((DbEditorModelBase<?, ?>)model).myWeakListener : null;
      if (applierListener != null) {
        dispatcher.removeListener(applierListener);
      }
      return true;
    }

    boolean isRegistered() {
      return myRegistered;
    }
  }

  /**
   * Each public operation looks up the element through the owner and then delegates to an abstract
   * hook with a non-null element.
   */
  public static abstract class ApplierBase<E extends BasicElement, S extends DbModelState> implements DbModelApplier<E, S> {
    private final BasicMetaId myModelInternalKey;

    protected ApplierBase(@NotNull BasicMetaId modelInternalKey) {
      myModelInternalKey = modelInternalKey;
    }

    @Override
    public final @NotNull BasicMetaId getModelInternalKey() {
      return myModelInternalKey;
    }

    @Override
    public final void resolve(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner) {
      E e = owner.find(model.getIdentity());
      // When the owner has no element, both resolving and re-enabling are skipped and the enabled
      // flag keeps its old value.
      if (e != null) {
        resolveImpl(model, owner, e);
        enable(model, owner, e);
      }
    }

    @Override
    public final void enable(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner) {
      E e = owner.find(model.getIdentity());
      // Unlike resolve, this runs even when the element is missing, so isEnabled must accept a
      // null element.
      enable(model, owner, e);
    }

    @Override
    public Iterable<DbEditorModel<?, ?>> getDependencies(@NotNull DbEditorModel<E, S> model) {
      return JBIterable.empty();
    }

    @Override
    public final void apply(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner) {
      E e = owner.find(model.getIdentity());
      if (e != null) applyImpl(model, owner, e);
      // The applied event fires whether or not the element was found.
      DbEditorModelBase.appliedImpl(model);
    }

    @Override
    public final void reset(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner) {
      E e = owner.find(model.getIdentity());
      if (e != null) resetImpl(model, owner, e);
      // After a reset, enabled is recomputed and applied fires even without an element, so
      // listeners learn of the reset.
      enable(model, owner, e);
      DbEditorModelBase.appliedImpl(model);
    }

    @Override
    public final boolean differsFrom(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner) {
      E e = owner.find(model.getIdentity());
      // A missing element counts as no difference.
      if (e == null) return false;

      return differsFromImpl(model, owner, e);
    }

    @Override
    public void copyState(@NotNull DbEditorModel<E, S> from, @NotNull DbEditorModel<E, S> to) {
      // The setters fire modified only for values that actually differ, so copying an identical
      // state fires nothing.
      to.getState().setEnabled(from.getState().isEnabled());
      to.getState().setInconsistent(from.getState().isInconsistent());
      if (to.getState() instanceof StateBase) {
        ((StateBase)to.getState()).transferForceModifiedFrom(from.getState());
      }
    }

    protected abstract void applyImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e);

    protected abstract void resetImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e);

    protected void resolveImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
    }

    public abstract boolean isEnabled(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @Nullable E e);

    protected void enable(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @Nullable E e) {
      model.getState().setEnabled(isEnabled(model, owner, e));
    }

    protected static <E extends BasicElement, S extends DbModelState> boolean isEnabledImpl(@NotNull DbEditorModel<E, S> model) {
      ElementIdentity<E> identity = model.getIdentity();
      List<ElementIdentity<E>> multi = MultiElementIdentity.getIdentities(identity);
      // Example: a single identity is enabled, and a multi identity is enabled only when the model
      // has a multi applier.
      return multi == null || model.getMultiApplier() != null;
    }

    protected static <E extends BasicElement, S extends DbModelState> boolean isEnabledImpl(
      @NotNull DbEditorModel<E, S> model,
      @NotNull ElementOwner owner,
      @Nullable E e,
      @NotNull BasicMetaId propId
    ) {
      if (!isEnabledImpl(model)) return false;

      ElementIdentity<E> identity = model.getIdentity();
      List<ElementIdentity<E>> multi = MultiElementIdentity.getIdentities(identity);
      DbEditorModelController controller = model.getController();
      if (multi != null) {
        // For a multi identity every member must be enabled for the property, and each member's
        // element is looked up separately through the owner.
        return ContainerUtil.all(
          multi,
          id -> controller.getBuilder().isEnabled(controller, id, owner.find(id), propId)
        );
      }

      // For a single identity the element already passed in is checked, without another lookup.
      return controller.getBuilder().isEnabled(controller, identity, e, propId);
    }

    protected abstract boolean differsFromImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e);

    @Override
    public @Nullable BasicMetaType<?> getValueType() {
      return null;
    }

    protected void modified(@NotNull DbEditorModel<E, S> model) {
      modifiedImpl(model);
    }

    protected @Nullable DbEditorModelListener createListener(@NotNull DbEditorModel<E, S> model) {
      return null;
    }
  }

  /**
   * Applies, resets and resolves a multi-element model by handing the hooks the models resolved
   * for its member identities, and fires applied after each of these operations.
   */
  public static abstract class MultiApplierBase<E extends BasicElement, S extends DbModelState> implements DbModelMultiApplier<E, S> {
    private @Nullable MultiElementIdentity<E> getMultiIdentity(@NotNull DbEditorModel<E, S> model) {
      // Returns null when the model's identity is not a multi-element identity.
      return ObjectUtils.tryCast(model.getIdentity(), MultiElementIdentity.class);
    }

    @Override
    public final void apply(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner) {
      applyImpl(model, owner, resolveModels(model));
      DbEditorModelBase.appliedImpl(model);
    }

    @Override
    public final void reset(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner) {
      resetImpl(model, owner, resolveModels(model));
      DbEditorModelBase.appliedImpl(model);
    }

    @Override
    public void resolve(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner) {
      resolveImpl(model, owner, resolveModels(model));
      // Unlike ApplierBase.resolve, this always fires applied after resolving.
      DbEditorModelBase.appliedImpl(model);
    }

    protected List<DbEditorModel<E, S>> resolveModels(@NotNull DbEditorModel<E, S> model) {
      MultiElementIdentity<E> identity = getMultiIdentity(model);
      if (identity == null) return null;

      DbModelIdentity<E, S> modelId = model.getModelIdentity();
      // Null member identities are skipped, and members for which the controller resolves no model
      // are dropped, so the list can be shorter than the identity list.
      return ContainerUtil.mapNotNull(
        identity.getIdentities(),
        id -> id == null ? null : model.getController().resolveModel(modelId.switchTo(id))
      );
    }

    protected abstract void applyImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull List<DbEditorModel<E, S>> models);

    protected abstract void resetImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull List<DbEditorModel<E, S>> models);

    protected void resolveImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull List<DbEditorModel<E, S>> models) {
    }
  }


  // Holds the applier listener weakly and unsubscribes itself once the listener has been collected.
  private static class WeakListener implements DbEditorModelListener {
    /**
     * Implements no methods itself, so the interface's default methods apply, and it is returned
     * once the real listener is gone.
     */
    private static final DbEditorModelListener DUMMY = new DbEditorModelListener() { };

    private final WeakReference<DbEditorModelListener> myListener;

    private WeakListener(DbEditorModelListener listener) {
      myListener = new WeakReference<>(listener);
    }

    private @NotNull DbEditorModelListener get(@NotNull DbEditorModel<?, ?> model) {
      DbEditorModelListener listener = myListener.get();
      if (listener != null) return listener;

      // Removes itself from the dispatcher the first time an event arrives after the listener was
      // collected, so stale wrappers are cleared on the next event instead of staying forever.
      model.getController().getEventDispatcher().removeListener(this);
      return DUMMY;
    }

    @Override
    public void created(@NotNull DbEditorModel<?, ?> model) {
      get(model).created(model);
    }

    @Override
    public void modified(@NotNull DbEditorModel<?, ?> model) {
      get(model).modified(model);
    }

    @Override
    public void removed(@NotNull DbEditorModel<?, ?> model) {
      get(model).removed(model);
    }

    @Override
    public void applied(@NotNull DbEditorModel<?, ?> model) {
      get(model).applied(model);
    }

    @Override
    public void forgotten(@NotNull DbModelIdentity<?, ?> modelId) {
      // forgotten gets no model to reach the controller through, so a collected listener is
      // skipped here without removing the wrapper.
      DbEditorModelListener listener = myListener.get();
      if (listener != null) listener.forgotten(modelId);
    }
  }
}
