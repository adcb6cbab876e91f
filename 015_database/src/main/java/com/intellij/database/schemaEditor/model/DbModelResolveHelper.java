/*
 * Resolves every editor model held by a controller, one target element at a time. Models are
 * grouped by identity, and the groups are visited with multi-element identities first and the rest
 * in descending natural order. Within a group, models are sorted so that dependencies come before
 * their dependents and object models come last. Each model is then resolved through its
 * multi-applier or its ordinary applier, and a failure in one model is logged so that the rest are
 * still resolved.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.applier.DbObjectModelApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.model.state.DbObjectModelState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Couple;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbModelResolveHelper {
  private static final Logger LOG = Logger.getInstance(DbModelResolveHelper.class);

  protected final DbEditorModelController myController;
  protected final ElementOwner myOwner;

  protected DbModelResolveHelper(@NotNull DbEditorModelController controller, @NotNull ElementOwner owner) {
    myController = controller;
    myOwner = owner;
  }

  protected void resolveModels() {
    Collection<DbEditorModel<?, ?>> models = myController.getAllModels();
    // The generic ByTargetProcessor restores each group's element type T before it is handed to
    // resolveForTarget.
    processByTarget(models, DbModelResolveHelper::applyOrder, new ByTargetProcessor() {
      @Override
      public <T extends BasicElement> void process(@NotNull ElementIdentity<T> identity, @NotNull Set<DbEditorModel<T, ?>> models) {
        resolveForTarget(identity, models);
      }
    });
  }

  private <T extends BasicElement> void resolveForTarget(ElementIdentity<T> targetId, Iterable<DbEditorModel<T, ?>> models) {
    DbEditorModel<T, DbObjectModelState<T>> objModel = getObjectModel(myController, targetId, models);
    List<DbEditorModel<T, ?>> sorted = sortForApply(models, objModel);
    // For a multi-element identity, every model in the group is resolved through its
    // multi-applier; otherwise each goes through its ordinary applier.
    if (targetId instanceof MultiElementIdentity) {
      resolveForTargetImpl((MultiElementIdentity)targetId, sorted);
    } else {
      resolveForTargetImpl(targetId, sorted);
    }
  }

  private <T extends BasicElement> void resolveForTargetImpl(@NotNull MultiElementIdentity<T> targetId,
                                                             @NotNull Iterable<DbEditorModel<T, ?>> models) {
    for (DbEditorModel<T, ?> model : models) {
      multiResolveModel(model);
    }
  }

  private <T extends BasicElement, S extends DbModelState> void multiResolveModel(DbEditorModel<T, S> model) {
    try {
      // A model with no multi-applier is not resolved; its state is disabled instead.
      if (model.getMultiApplier() != null) {
        model.getMultiApplier().resolve(model, myOwner);
      } else {
        model.getState().setEnabled(false);
      }
    }
    catch (Throwable th) {
      // Any Throwable, including errors, is logged instead of rethrown, so the caller's loop goes
      // on with the next model.
      LOG.error(th);
    }
  }

  private <T extends BasicElement> void resolveForTargetImpl(@NotNull ElementIdentity<T> targetId, @NotNull Iterable<DbEditorModel<T, ?>> models) {
    for (DbEditorModel<T, ?> model : models) {
      resolveModel(model);
    }
  }

  private <T extends BasicElement, S extends DbModelState> void resolveModel(DbEditorModel<T, S> model) {
    try {
      model.getApplier().resolve(model, myOwner);
    }
    catch (Throwable th) {
      LOG.error(th);
    }
  }

  protected <T extends BasicElement, S extends DbModelState> void enableModel(DbEditorModel<T, S> model) {
    try {
      model.getApplier().enable(model, myOwner);
    }
    catch (Throwable th) {
      LOG.error(th);
    }
  }

  @NotNull
  static <T extends BasicElement> List<DbEditorModel<T, ?>> sortForApply(@NotNull Iterable<DbEditorModel<T, ?>> models,
                                                                         @Nullable DbEditorModel<T, DbObjectModelState<T>> objModel) {
    // Sorts a fresh copy, so the caller's collection keeps its order; passing true puts
    // dependencies first.
    List<DbEditorModel<T, ?>> sorted = ContainerUtil.newArrayList(models);
    sortByDeps(sorted, true);
    return sorted;
  }

  /**
   * Prefers the object model registered in the controller. Only when it has none is the group
   * searched for a model whose internal key is the very same object as DbObjectModelApplier.ID.
   * The result is null if neither search finds one.
   */
  public static <T extends BasicElement> DbEditorModel<T, DbObjectModelState<T>> getObjectModel(@NotNull DbEditorModelController controller,
                                                                                                @NotNull ElementIdentity<T> targetId,
                                                                                                @NotNull Iterable<DbEditorModel<T, ?>> models) {
    DbEditorModel<T, DbObjectModelState<T>> objModel;
    objModel = controller.getObjectModel(targetId);
    if (objModel == null) {
      DbEditorModel<T, ?> model = ContainerUtil.find(models, m -> m.getModelInternalKey() == DbObjectModelApplier.ID);
      //noinspection unchecked
      objModel = (DbEditorModel<T, DbObjectModelState<T>>)model;
    }
    return objModel;
  }

  /**
   * Sorts in place: object models go last, and otherwise a dependency goes before its dependent
   * when fwd is true and after it when fwd is false. Models with no direct dependency between them
   * compare equal, so the stable List.sort keeps their relative order.
   */
  static <T extends BasicElement> void sortByDeps(List<DbEditorModel<T, ?>> models, boolean fwd) {
    Set<Couple<DbEditorModel<?, ?>>> deps = new HashSet<>();
    for (DbEditorModel<T, ?> model : models) {
      extractDependencies(deps, model);
    }

    // For example, if B's applier lists A as a dependency, deps holds (A, B), so compare(A, B) is
    // -1 and A sorts before B.
    Comparator<DbEditorModel<?, ?>> comparator = (a, b) -> deps.contains(Couple.of(a, b)) ? -1 :
                                                           deps.contains(Couple.of(b, a)) ? 1 :
                                                           0;
    models.sort(PROPS_LAST.thenComparing(fwd? comparator : comparator.reversed()));
  }

  private static <T extends BasicElement, S extends DbModelState> void extractDependencies(Set<Couple<DbEditorModel<?, ?>>> deps,
                                                                                           DbEditorModel<T, S> model) {
    for (DbEditorModel<?, ?> dep : model.getApplier().getDependencies(model)) {
      // The pair is stored as (dependency, dependent), the orientation the comparator tests.
      deps.add(Couple.of(dep, model));
    }
  }

  static void processByTarget(@NotNull Iterable<DbEditorModel<?, ?>> models, @NotNull Comparator<ElementIdentity<?>> order,
                              @NotNull ByTargetProcessor processor) {
    // classify maps each identity to the set of models carrying it; the keys are then sorted and
    // visited in that order. The raw cast lets each set be passed with its identity's T.
    Map<ElementIdentity<?>, Set<DbEditorModel<?, ?>>> byId = ContainerUtil.classify(models.iterator(), DbEditorModel::getIdentity);
    List<ElementIdentity<?>> sorted = ContainerUtil.sorted(byId.keySet(), order);
    for (ElementIdentity<?> identity : sorted) {
      //noinspection unchecked
      processor.process(identity, (Set)byId.get(identity));
    }
  }

  interface ByTargetProcessor {
    <T extends BasicElement> void process(@NotNull ElementIdentity<T> identity, @NotNull Set<DbEditorModel<T, ?>> models);
  }

  /**
   * Multi-element identities come first. Between two of the same kind, a Comparable identity is
   * ordered in reverse of compareTo: if a.compareTo(b) is -1, this returns 1 and b is visited
   * first. Identities that are not Comparable compare equal.
   */
  static int applyOrder(ElementIdentity<?> a, ElementIdentity<?> b) {
    int res = multiFirst(a, b);
    if (res != 0) return res;
    return a instanceof Comparable? -((Comparable<ElementIdentity<?>>)a).compareTo(b) : 0;
  }

  static int multiFirst(ElementIdentity<?> a, ElementIdentity<?> b) {
    boolean aMulti = a instanceof MultiElementIdentity;
    boolean bMulti = b instanceof MultiElementIdentity;
    return aMulti == bMulti? 0 : aMulti? -1 : 1;
  }

  /**
   * As the first comparator in sortByDeps, this places the object model after every other model,
   * whatever the dependencies say.
   */
  private static final Comparator<DbEditorModel<?, ?>> PROPS_LAST =
    (a, b) -> a.getModelInternalKey() == DbObjectModelApplier.ID ? 1 : b.getModelInternalKey() == DbObjectModelApplier.ID ? -1 : 0;
}
