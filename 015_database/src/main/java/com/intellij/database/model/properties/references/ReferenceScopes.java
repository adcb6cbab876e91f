package com.intellij.database.model.properties.references;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaReferenceDesc;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.database.model.properties.BasicReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The element below which the targets of a reference are looked up. */
final class ReferenceScopes {
  private ReferenceScopes() {
  }

  /** The target of the scope reference of the description, else the topmost parent of the source. */
  @SuppressWarnings("unchecked")
  static @Nullable BasicElement scopeOf(@NotNull BasicElement source, @NotNull BasicMetaReferenceDesc<?, ?> meta,
                                        @NotNull BasicResolveAssistant assistant) {
    BasicMetaReference<BasicElement, ?> scope = (BasicMetaReference<BasicElement, ?>)meta.scope;
    if (scope != null) {
      BasicReference ref = scope.get(source);
      BasicMetaReferenceDesc<BasicElement, BasicElement> desc = (BasicMetaReferenceDesc<BasicElement, BasicElement>)scope.getReferenceDesc();
      return ref == null ? null : ref.resolve(source, desc, assistant);
    }
    BasicElement e = source;
    for (BasicElement p = assistant.getParent(e); p != null; p = assistant.getParent(p)) e = p;
    return e;
  }
}
