package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.explorer.structure.DvViewOptions;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


/** Describes the objects of a DBMS's models: the details shown beside them and their text form. */
public class DescriptionService {
  private final Dbms myDbms;

  public DescriptionService(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  /** Adds the details of the element (a column's type, a key's columns) to its presentation in the explorer. */
  public void updatePresentation(@NotNull Project project, @NotNull BasicElement element, @NotNull DvViewOptions viewOptions,
                                 @NotNull PresentationData presentation) {
    String details = getDetails(element);
    if (!details.isEmpty()) presentation.addText(details, SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES);
  }

  /** The details of an element: the type of a column, the columns of a key or an index. */
  public @NotNull String getDetails(@NotNull BasicElement element) {
    if (element instanceof DasColumn c) return c.getTypeName() + (c.isNotNull() ? " not null" : "");
    if (element instanceof com.intellij.database.model.basic.BasicColumniation c) return "(" + String.join(", ", c.getColumnNames()) + ")";
    return "";
  }

  /** Marks of the special values of a described property: compared by identity, so that a value with the same text isn't one. */
  @SuppressWarnings("StringOperationCanBeSimplified") public static final String NULL_STR = new String("null");
  @SuppressWarnings("StringOperationCanBeSimplified") public static final String TRUE_STR = new String("+");
  @SuppressWarnings("StringOperationCanBeSimplified") public static final String FALSE_STR = new String("-");

  /** What a description is written with, and the properties of the element described now that its list of properties leaves out. */
  public static final class Context {
    public final @NotNull DescriptionOptions options;
    public final @NotNull com.intellij.database.util.CodeBuilder<ModelDescriptionAnnotation> cb;
    public @NotNull String indent = "";
    public final java.util.Set<com.intellij.database.model.meta.BasicMetaId> described = new java.util.HashSet<>();

    public Context(@NotNull DescriptionOptions options, @NotNull com.intellij.database.util.CodeBuilder<ModelDescriptionAnnotation> cb) {
      this.options = options;
      this.cb = cb;
    }
  }

  /** A property or a reference of an element as its description tells it: its name, its value's text (or one of the marks). */
  public static final class Described {
    private final String myName;
    private final String myValue;

    public Described(@NotNull String name, @NotNull String value) {
      myName = name;
      myValue = value;
    }

    public @NotNull String getName() {
      return myName;
    }

    public @NotNull String getValue() {
      return myValue;
    }
  }

  /** The properties every element's line tells (its name, and its comment below it), which its list of properties leaves out. */
  public void considerAlwaysDescribedProperties(@NotNull Context context) {
    context.described.add(com.intellij.database.model.basic.BasicModNamedElement.NAME);
    context.described.add(com.intellij.database.model.basic.BasicModNamedElement.COMMENT);
  }

  /** What the element is, after its name: its kind. */
  public @NotNull String content(@NotNull BasicElement element, @NotNull Context context) {
    return element.getKind().code();
  }

  /** Its states beside its properties: made by the server on its own, outdated. */
  public @NotNull String options(@NotNull BasicElement element, @NotNull Context context) {
    return (element.isAutoCreated() ? "auto-created " : "") + (element.isOutdated() ? "outdated" : "");
  }

  /** The identities of the objects the element depends on. */
  public @NotNull java.util.List<String> getDependsOnNames(@NotNull BasicElement element, boolean withSurrogates) {
    return element.getPredecessors().map(e -> e.identity(withSurrogates)).toList();
  }

  /** The element's properties that its line doesn't tell, with their values (those with their default values when the options say). */
  public @NotNull java.util.List<Described> describeProperties(@NotNull BasicElement element, @NotNull Context context) {
    return describe(element, element.getMetaObject().getProperties(), context);
  }

  /** The element's references to other objects, with what they refer to. */
  public @NotNull java.util.List<Described> describeReferences(@NotNull BasicElement element, @NotNull Context context) {
    return describe(element, element.getMetaObject().getReferences(), context);
  }

  private static @NotNull java.util.List<Described> describe(@NotNull BasicElement element,
                                                            @NotNull com.intellij.util.containers.JBIterable<? extends com.intellij.database.model.meta.BasicMetaProperty<?, ?>> properties,
                                                            @NotNull Context context) {
    java.util.List<Described> result = new java.util.ArrayList<>();
    for (com.intellij.database.model.meta.BasicMetaProperty<?, ?> p : properties) {
      if (p.isInternal() || context.described.contains(p.getId())) continue;
      Object value = p.get(element);
      if (!context.options.getWithDefaults() && java.util.Objects.equals(value, p.getDefaultValue())) continue;
      String text = value == null ? NULL_STR : Boolean.TRUE.equals(value) ? TRUE_STR : Boolean.FALSE.equals(value) ? FALSE_STR :
                    value instanceof BasicElement e ? e.identity(context.options.getWithSurrogates()) : String.valueOf(value);
      result.add(new Described(p.getId().getName(), text));
    }
    return result;
  }

  /** The schema of a minor object when it is not the schema of its table, else null. */
  public @Nullable String getMinorObjectSchemaName(@NotNull BasicMinorObject object) {
    return null;
  }
}
