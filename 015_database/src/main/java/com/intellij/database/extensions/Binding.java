package com.intellij.database.extensions;

import com.intellij.ide.script.IdeScriptEngine;
import org.jetbrains.annotations.NotNull;

/** A global variable that an extension script sees, by its name, with the type of its value. */
public final class Binding<T> {
  private final String myName;

  public Binding(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  /** Sets the bindings of one engine, one after the other. */
  public static final class Binder {
    private final IdeScriptEngine myEngine;

    Binder(@NotNull IdeScriptEngine engine) {
      myEngine = engine;
    }

    public <T> @NotNull Binder bind(@NotNull Binding<T> binding, T value) {
      myEngine.setBinding(binding.getName(), value);
      return this;
    }
  }
}
