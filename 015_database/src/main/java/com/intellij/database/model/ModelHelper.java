package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.meta.BasicMetaField;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.properties.Grants;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.JBIterable;
import icons.DatabaseIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;
import java.util.Locale;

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

  /**
   * Gives a new object the example values a user starts from: a name after its kind when it has none (made unique among
   * its siblings by the caller). The values already set are kept unless asked to overwrite them.
   */
  public void fillPropertiesWithExamples(@NotNull com.intellij.database.model.basic.BasicModElement element, @NotNull ObjectKindVariant variant,
                                         @NotNull java.util.Map<Object, Object> context, boolean overwrite) {
    if (element instanceof com.intellij.database.model.basic.BasicModNamedElement named &&
        (overwrite || named.getName() == null || named.getName().isEmpty())) {
      named.setName(element.getKind().code().replace(' ', '_'));
    }
    // a key made as the primary key is one
    BasicMetaProperty<com.intellij.database.model.basic.BasicModElement, Boolean> primary =
      BasicMetaUtils.getMetaObject(element).getObjectProperty(BasicModKey.PRIMARY);
    if (variant == ObjectKindVariant.PRIMARY_KEY && primary != null) primary.set(element, true);
  }

  /** The text and the address of the DBMS's own documentation of the element (for the quick documentation), or null when it has none. */
  public @Nullable com.intellij.openapi.util.Pair<String, String> getDocumentationLink(@NotNull BasicElement element) {
    return null;
  }

  /** Adds what the DBMS tells of the element beyond its definition to its quick documentation's header (none in general). */
  public void docAppendInfo(@NotNull BasicElement element, @NotNull StringBuilder sb) {
  }

  public @NotNull Icon getIcon(@NotNull ObjectKind kind, @Nullable ObjectKindVariant variant) {
    return DatabaseIcons.ObjectGroup;
  }

  /** How the grants of this DBMS are made and read; null where its objects' grants are not edited. */
  public @Nullable Grants.Controller<?, ?> getGrantController() {
    return null;
  }

  /** The title of a field of the meta object's elements: a property's title, else its name in words. */
  public @NotNull String getTitle(@NotNull BasicMetaObject<?> meta, @NotNull BasicMetaId prop) {
    BasicMetaField<?> field = meta.getField(prop);
    BasicMetaPropertyId<?> id = field != null ? field.asId() : prop instanceof BasicMetaPropertyId<?> p ? p : null;
    if (id != null) return id.getTitle();
    return StringUtil.capitalize(prop.getName().replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase(Locale.ROOT));
  }

  /** Puts the fields an object editor shows in their order: the name first. */
  public <E extends BasicElement, F extends BasicMetaField<E>> void prepareProperties(@NotNull BasicMetaObject<E> meta, @NotNull List<F> fields) {
    moveTo(fields, 0, new BasicMetaId[]{BasicModNamedElement.NAME});
  }

  /** Moves the fields of the ids, in their order, to the position. */
  public static <E, F extends BasicMetaField<E>> void moveTo(@NotNull List<F> fields, int position, BasicMetaId @NotNull [] ids) {
    int pos = position;
    for (BasicMetaId id : ids) {
      for (int i = 0; i < fields.size(); i++) {
        if (fields.get(i).getId() == id) {
          F f = fields.remove(i);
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

  /**
   * Whether a grid cell of the column can be set to DEFAULT without the column declaring one: a nullable column takes NULL,
   * and the server fills columns of its generated types (serials of PostgreSQL, timestamps of MySQL, row versions of SQL Server).
   */
  public boolean gridColumnHasDefaultValue(@NotNull BasicElement column) {
    if (!(column instanceof com.intellij.database.model.DasColumn c)) return false;
    if (!c.isNotNull()) return true;
    String type = com.intellij.database.model.DataType.parse(c.getTypeName()).getTypeName().toLowerCase(Locale.ROOT);
    if (Dbms.POSTGRES_LIKE.contains(myDbms)) return List.of("serial", "bigserial", "smallserial", "serial2", "serial4", "serial8").contains(type);
    if (Dbms.MYSQL_LIKE.contains(myDbms)) return type.equals("timestamp");
    if (Dbms.MSSQL_LIKE.contains(myDbms)) return type.equals("timestamp") || type.equals("rowversion");
    return false;
  }
}
