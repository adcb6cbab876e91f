package com.intellij.database.dataSource;

import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Getter;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/**
 * An option of a data source or a driver that a plugin contributes: how it is read from and written to its target, and the
 * editor shown for it on a page of the Data Sources and Drivers dialog.
 *
 * @param <Target> what the option belongs to ({@link LocalDataSource} or {@link DatabaseDriver})
 * @param <T>      the option's value
 */
public abstract class DbOptionProvider<Target, T> {
  public static final ExtensionPointName<DbOptionProvider<?, ?>> EP_NAME = ExtensionPointName.create("com.intellij.database.optionProvider");

  /** Where the option's editor is shown. */
  public enum UiLocation {GENERAL, CONNECTION, INTROSPECTION, NEW_TAB, EXPERT}

  private final Class<Target> myTargetClass;

  protected DbOptionProvider(@NotNull Class<Target> targetClass) {
    myTargetClass = targetClass;
  }

  public @NotNull Class<Target> getTargetClass() {
    return myTargetClass;
  }

  public abstract @NotNull @NlsContexts.Label String getDisplayName();

  public @Nullable @NlsContexts.Tooltip String getDescription() {
    return null;
  }

  public @NotNull UiLocation getLocation() {
    return UiLocation.EXPERT;
  }

  /** Whether a change of the option asks for the data source to be introspected again. */
  public boolean isAffectsIntrospection() {
    return false;
  }

  public boolean isApplicable(@NotNull Project project, @Nullable Target target) {
    return true;
  }

  /** The option's value in the target; with no target, its default. */
  public abstract T load(@Nullable Target target);

  public abstract void store(@NotNull Target target, T value);

  public T getValue(@Nullable Target target) {
    return load(target);
  }

  /** The editor of the option's value, or null when it has none. */
  public abstract @Nullable EditorDesc<T> getEditor(@Nullable Target target, @NotNull DataContext dataContext);

  /** The providers of options of targets of the class. */
  @SuppressWarnings("unchecked")
  public static <Target> @NotNull JBIterable<DbOptionProvider<Target, ?>> getProviders(@NotNull Class<Target> targetClass) {
    return JBIterable.from(EP_NAME.getExtensionList())
      .filter(p -> p.getTargetClass().isAssignableFrom(targetClass))
      .map(p -> (DbOptionProvider<Target, ?>)p);
  }

  /** The providers that apply to the target in the project. */
  public static <Target> @NotNull JBIterable<DbOptionProvider<Target, ?>> getProviders(@NotNull Project project, @NotNull Target target) {
    return getProviders(DbImplUtilCore.classOf(target)).filter(p -> p.isApplicable(project, target));
  }

  /** The registered provider of the class, for targets like the given one; null when it is not registered. */
  public static <Target, P extends DbOptionProvider<Target, ?>> @Nullable P getProvider(@NotNull Target target, @NotNull Class<P> providerClass) {
    for (DbOptionProvider<Target, ?> provider : getProviders(DbImplUtilCore.classOf(target))) {
      if (providerClass.isInstance(provider)) return providerClass.cast(provider);
    }
    return null;
  }

  /** Sets a value into an editor. */
  @FunctionalInterface
  public interface Setter<T> {
    void set(T value);
  }

  /** An editor of an option's value: its component, how its value is set and got, and what it runs when the user changes it. */
  public static final class EditorDesc<T> {
    public final @NotNull JComponent component;
    public final @NotNull Setter<T> setter;
    public final @NotNull Getter<T> getter;
    public final @NotNull Ref<Runnable> changed;

    public EditorDesc(@NotNull JComponent component, @NotNull Setter<T> setter, @NotNull Getter<T> getter, @NotNull Ref<Runnable> changed) {
      this.component = component;
      this.setter = setter;
      this.getter = getter;
      this.changed = changed;
    }

    public EditorDesc(@NotNull JComponent component, @NotNull Setter<T> setter, @NotNull Getter<T> getter) {
      this(component, setter, getter, new Ref<>());
    }

    /** Tells of a change the user made in the editor. */
    public void fireChanged() {
      Runnable runnable = changed.get();
      if (runnable != null) runnable.run();
    }
  }
}
