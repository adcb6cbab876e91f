package com.intellij.database.cli;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.Condition;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Steps that turn the explorer's selection into the objects a tool's dialog starts from, or refuse it (the tool is then not offered).
 * A block ({@link #onlyIfSingleElement}, {@link #onlyIfMoreThanOnce}) runs its steps only when its condition holds on the objects at
 * that point and is closed by {@link #endIf}; {@link #finish} inside a block ends all the steps with the objects as they are.
 */
public final class DatabaseObjectsPreparer {
  /** What the steps made so far: the objects, or null once refused; stopped once a block finished. */
  private record State(List<DbElement> elements, boolean stopped) {
  }

  private final DatabaseObjectsPreparer myParent;
  private final Predicate<List<DbElement>> myCondition;
  private final List<Function<State, State>> mySteps = new ArrayList<>();

  private DatabaseObjectsPreparer(DatabaseObjectsPreparer parent, Predicate<List<DbElement>> condition) {
    myParent = parent;
    myCondition = condition;
  }

  /** No step: the selection as it is. */
  public static @NotNull DatabaseObjectsPreparer idle() {
    return new DatabaseObjectsPreparer(null, elements -> true);
  }

  private @NotNull DatabaseObjectsPreparer step(@NotNull Function<List<DbElement>, List<DbElement>> step) {
    mySteps.add(state -> new State(step.apply(state.elements()), false));
    return this;
  }

  /** Refuses the selection unless it passes. */
  public @NotNull DatabaseObjectsPreparer onlyIf(@NotNull Predicate<? super Collection<DbElement>> condition) {
    return step(elements -> condition.test(elements) ? elements : null);
  }

  public @NotNull DatabaseObjectsPreparer filter(@NotNull Condition<? super DbElement> condition) {
    return step(elements -> ContainerUtil.filter(elements, condition::value));
  }

  public @NotNull DatabaseObjectsPreparer filter(@NotNull ObjectKind kind) {
    return step(elements -> ContainerUtil.filter(elements, e -> e.getKind() == kind));
  }

  /** Refuses the selection when no object is left. */
  public @NotNull DatabaseObjectsPreparer requireNotEmpty() {
    return step(elements -> elements.isEmpty() ? null : elements);
  }

  /** Refuses the selection unless one object is left. */
  public @NotNull DatabaseObjectsPreparer requireSingle() {
    return step(elements -> elements.size() == 1 ? elements : null);
  }

  /** Adds what the function gives for each object (a parent), once each. */
  public @NotNull DatabaseObjectsPreparer mapAppend(@NotNull Function<? super DbElement, ? extends DasObject> function) {
    return step(elements -> {
      Set<DbElement> result = new LinkedHashSet<>(elements);
      for (DbElement element : elements) {
        if (function.apply(element) instanceof DbElement added) result.add(added);
      }
      return new ArrayList<>(result);
    });
  }

  /** A block run when the objects are one object that meets the condition. */
  public @NotNull DatabaseObjectsPreparer onlyIfSingleElement(@NotNull Condition<? super DbElement> condition) {
    return block(elements -> elements.size() == 1 && condition.value(elements.get(0)));
  }

  /** A block run when more than one of the objects meets the condition. */
  public @NotNull DatabaseObjectsPreparer onlyIfMoreThanOnce(@NotNull Condition<? super DbElement> condition) {
    return block(elements -> ContainerUtil.filter(elements, condition::value).size() > 1);
  }

  private @NotNull DatabaseObjectsPreparer block(@NotNull Predicate<List<DbElement>> condition) {
    DatabaseObjectsPreparer block = new DatabaseObjectsPreparer(this, condition);
    mySteps.add(state -> block.myCondition.test(state.elements()) ? block.run(state.elements()) : state);
    return block;
  }

  /** Closes a block. */
  public @NotNull DatabaseObjectsPreparer endIf() {
    return myParent == null ? this : myParent;
  }

  /** In a block: the steps end here. At the top: the last step. */
  public @NotNull DatabaseObjectsPreparer finish() {
    if (myParent != null) mySteps.add(state -> new State(state.elements(), true));
    return this;
  }

  private @NotNull State run(List<DbElement> elements) {
    State state = new State(elements, false);
    for (Function<State, State> step : mySteps) {
      state = step.apply(state);
      if (state.elements() == null || state.stopped()) return state;
    }
    return state;
  }

  /** The objects the dialog starts from, empty when the selection is refused. */
  public @NotNull Optional<List<DbElement>> prepare(@NotNull Collection<DbElement> elements) {
    return Optional.ofNullable(run(new ArrayList<>(elements)).elements());
  }
}
