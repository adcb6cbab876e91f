package com.intellij.database.model;

import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Comparator;
import java.util.function.Predicate;

/** Helpers over model elements. */
public final class ModelUtil {
  /** Orders elements as the explorer shows them: arranged ones by position, the others by kind and name. */
  public static final Comparator<BasicElement> DISPLAY_ORDER_COMPARATOR = (a, b) -> {
    if (a instanceof BasicArrangedElement x && b instanceof BasicArrangedElement y && a.getKind() == b.getKind()) {
      return Short.compare(x.getPosition(), y.getPosition());
    }
    return DasObject.NATURAL_COMPARATOR.compare(a, b);
  };

  private ModelUtil() {
  }

  /** The condition that finds the element's counterpart in another model: the same kind and name. */
  public static @NotNull Predicate<BasicElement> getLookupPredicate(@NotNull BasicElement element) {
    return e -> e.getKind() == element.getKind() && e.getName().equals(element.getName());
  }

  /** The element of the family that is the given one's counterpart (of its kind and name), or null. */
  public static @Nullable BasicElement findObject(@NotNull Family<?> family, @NotNull BasicElement element) {
    return family.jbi().find(e -> getLookupPredicate(element).test(e));
  }
}
