package com.intellij.database.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicGrantee;
import com.intellij.database.model.basic.BasicGrantsHolder;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaUtils;
import org.jetbrains.annotations.NotNull;

/** Copies the properties of elements between models without their children. */
public final class ModelLightCopier {
  private ModelLightCopier() {
  }

  /** Copies the properties of one element to another (of any meta objects, by the ids of the properties); returns whether one changed. */
  public static boolean copyProperties(@NotNull BasicElement from, @NotNull BasicElement to, boolean withSources, boolean withReferences) {
    return BasicMetaUtils.copyMatchedProperties(from, to, true, withSources, withReferences);
  }

  /** Whether the elements are of one meta object and have equal values of all its properties. */
  public static boolean equals(@NotNull BasicElement a, @NotNull BasicElement b) {
    BasicMetaObject<?> meta = BasicMetaUtils.getMetaObject(a);
    if (meta != BasicMetaUtils.getMetaObject(b)) return false;
    for (BasicMetaProperty<?, ?> p : meta.getAllProperties()) {
      if (!java.util.Objects.equals(p.get(a), p.get(b))) return false;
    }
    return true;
  }

  /** A data object with the element's properties. */
  public static @NotNull BasicElement copyData(@NotNull BasicElement e, boolean withSources) {
    BasicElement res = BasicMetaUtils.getMetaObject(e).newDataObject();
    copyProperties(e, res, withSources, true);
    return res;
  }

  /** A copy of the element (with its properties, without its children) made under its parent's counterpart in the model. */
  public static @NotNull BasicModElement copy(@NotNull BasicModModel model, @NotNull BasicElement element, boolean withSources) {
    BasicModElement[] copy = {model.getRoot()};
    model.mod(root -> {
      BasicElement parent = element.getParent();
      if (parent != null) copy[0] = java.util.Objects.requireNonNull(counterpart(model, parent, withSources).familyOf(element.getKind())).createNewOne();
      copyProperties(element, copy[0], withSources, true);
    });
    return copy[0];
  }

  public static @NotNull BasicModElement copy(@NotNull BasicElement element, @NotNull BasicModModel model, boolean withSources) {
    return copy(model, element, withSources);
  }

  /** The model's element of the kind and name of the given one under the counterpart of its parent; a copy of it when there is none. */
  public static @NotNull BasicModElement counterpart(@NotNull BasicModModel model, @NotNull BasicElement element, boolean withSources) {
    BasicElement parent = element.getParent();
    if (parent == null) return model.getRoot();
    ModFamily<? extends BasicModElement> family = counterpart(model, parent, withSources).familyOf(element.getKind());
    BasicModElement found = family == null ? null : family.jbi().find(e -> e.getName().equals(element.getName()));
    return found != null ? found : copy(model, element, withSources);
  }

  /** The families of the objects the element and its descendants refer to (a foreign key's referenced table's family). */
  public static @NotNull com.intellij.util.containers.JBIterable<Family<?>> getDependencies(@NotNull BasicElement element) {
    return element.getModel() == null ? com.intellij.util.containers.JBIterable.empty() :
           element.getModel().basicTraverser().withRoot(element).traverse()
             .flatten(BasicElement::getPredecessors).<Family<?>>filterMap(e -> e.getParentFamily()).unique();
  }

  /** The families of the grantees (users, roles) the grants of the element name. */
  public static @NotNull com.intellij.util.containers.JBIterable<Family<?>> getGrantees(@NotNull BasicElement element) {
    if (!(element instanceof BasicGrantsHolder<?> holder) || element.getModel() == null) return com.intellij.util.containers.JBIterable.empty();
    java.util.Set<Object> keys = new java.util.HashSet<>();
    for (Grants.Grant grant : holder.getGrants()) keys.add(grant.getGranteeKey());
    return element.getModel().basicTraverser().traverse().filter(BasicGrantee.class).filter(g -> keys.contains(g.getName()))
      .<Family<?>>filterMap(g -> ((BasicElement)g).getParentFamily()).unique();
  }

  /** A copy of the whole model (its root's properties and every element) in a new model of the factory. */
  public static @NotNull BasicModModel copy(@NotNull BasicModModel model, @NotNull ModelFactory factory, boolean withSources, boolean withReferences) {
    BasicModModel target = factory.createModel(model.getDbms());
    target.mod(root -> {
      copyProperties(model.getRoot(), root, withSources, withReferences);
      for (Family<?> family : model.getRoot().getFamilies()) {
        ModFamily<? extends BasicModElement> to = root.familyOf(family.getMetaObject().kind);
        if (to != null) copyFamily(family, to, withSources);
      }
    });
    return target;
  }

  /** Copies the elements of the family, with their descendants, into the (model's) family of the same kind. */
  public static void copyFamily(@NotNull Family<?> from, @NotNull ModFamily<?> to, boolean withSources) {
    to.getModel().mod(root -> {
      for (BasicElement e : from) copyTree(e, (BasicModElement)to.createNewOne(), withSources);
    });
  }

  private static void copyTree(@NotNull BasicElement from, @NotNull BasicModElement to, boolean withSources) {
    copyProperties(from, to, withSources, true);
    for (BasicElement child : from.getChildren()) {
      ModFamily<? extends BasicModElement> family = to.familyOf(child.getKind());
      if (family != null) copyTree(child, family.createNewOne(), withSources);
    }
  }

  /** A hash of what the element is: its kind and property values and those of its children, as a light copy keeps them. */
  @SuppressWarnings("unchecked")
  public static int hashCode(@NotNull BasicElement element) {
    int h = element.getMetaObject().kind.hashCode();
    for (com.intellij.database.model.meta.BasicMetaProperty<BasicElement, ?> p :
      ((com.intellij.database.model.meta.BasicMetaObject<BasicElement>)element.getMetaObject()).getAllProperties()) {
      h = h * 31 + java.util.Objects.hashCode(p.get(element));
    }
    for (BasicElement child : element.getChildren()) {
      h = h * 31 + hashCode(child);
    }
    return h;
  }
}
