package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.meta.BasicMetaField;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import icons.DatabaseIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;

/** What the object editors of a DBMS offer: the variants of the kinds objects are created as, their icons and the order of fields. */
public class ModelHelper {
  private final Dbms myDbms;

  public ModelHelper(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  /** A kind an object can be created as (a key as primary or unique...). */
  public static class ObjectKindVariant {
    public static final ObjectKindVariant DEFAULT = new ObjectKindVariant(null);
    public static final ObjectKindVariant PRIMARY_KEY = new ObjectKindVariant("primary key");
    public static final ObjectKindVariant UNIQUE_KEY = new ObjectKindVariant("unique key");

    private final @Nullable String myText;

    protected ObjectKindVariant(@Nullable String text) {
      myText = text;
    }

    /** The text of the variant for the meta object, such as "table" or "primary key". */
    public @NotNull String getText(@NotNull BasicMetaObject<?> meta) {
      return myText != null ? myText : meta.kind.getPresentableName();
    }

    @Override
    public String toString() {
      return myText == null ? "default" : myText;
    }
  }

  /** The variants objects of the meta object can be created as. */
  public @NotNull JBIterable<ObjectKindVariant> generationVariants(@NotNull BasicMetaObject<?> meta) {
    if (meta.kind == ObjectKind.KEY) return JBIterable.of(ObjectKindVariant.PRIMARY_KEY, ObjectKindVariant.UNIQUE_KEY);
    return JBIterable.of(ObjectKindVariant.DEFAULT);
  }

  public @NotNull Icon getIcon(@NotNull ObjectKind kind, @Nullable ObjectKindVariant variant) {
    return DatabaseIcons.ObjectGroup;
  }

  /** Moves the fields of the ids, in their order, to the position. */
  public static <E> void moveTo(@NotNull List<BasicMetaField<E>> fields, int position, BasicMetaId @NotNull [] ids) {
    int pos = position;
    for (BasicMetaId id : ids) {
      for (int i = 0; i < fields.size(); i++) {
        if (fields.get(i).getId() == id) {
          BasicMetaField<E> f = fields.remove(i);
          fields.add(Math.min(pos++, fields.size()), f);
          break;
        }
      }
    }
  }

  /** Removes the field of the id. */
  public static <E> boolean remove(@NotNull List<BasicMetaField<E>> fields, @NotNull BasicMetaId id) {
    return fields.removeIf(f -> f.getId() == id);
  }
}
