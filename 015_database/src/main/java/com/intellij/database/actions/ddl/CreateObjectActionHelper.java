/*
 * Prepares a new database object for creation and lists which kinds of object can be created at a
 * given place in an object tree. prepareNewObject fills the object with example values from the
 * Dbms's ModelHelper and makes its name and id unique. It then moves column names and references
 * in from the user's selection, removing the cursors it uses, sets its position among its
 * siblings, and finally blanks the name for kinds that have a name template. The create-target
 * methods walk from a cursor up through its parents and build (cursor, CreateData) pairs from each
 * level's meta children and their generation variants. They drop duplicate variant texts and order
 * the result by priority, by virtual or plain kind, and by presentation order. ObjectCursor is the
 * tree node that both paths read and write.
 */
package com.intellij.database.actions.ddl;

import com.intellij.database.Dbms;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModColumniation;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.VmElement;
import com.intellij.database.model.meta.BasicMetaField;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaReferenceList;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.model.properties.references.BasicNameReference;
import com.intellij.database.schemaEditor.DbmsObjectEditorModelFactoryKt;
import com.intellij.database.schemaEditor.model.applier.DbNameModelApplier;
import com.intellij.database.script.generator.ScriptGenerator;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingCapabilities;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.Pair;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CreateObjectActionHelper {

  /**
   * Tie-breaker for create choices: orders by meta object with the presentation comparator, after
   * any priority comparator in getObjectCreateData.
   */
  private static final Comparator<CreateData> COMPARATOR =
    Comparator.comparing(d -> d.meta, BasicMetaUtils.PRESENTATION_COMPARATOR);

  /**
   * Mutates the target's properties and removes used cursors from the selection. The order is
   * needed: example values and a unique name come first so that the selection can override them,
   * and the name reset runs last so the uniquified name does not replace a blank templated one.
   */
  @Contract(mutates = "param1,param5")
  public static <T extends BasicElement> void prepareNewObject(@NotNull Dbms dbms,
                                                               @NotNull ObjectCursor<T> target,
                                                               @NotNull ModelHelper.ObjectKindVariant variant,
                                                               short position,
                                                               @NotNull Set<ObjectCursor<?>> selection) {
    fillNewObjectWithExamples(dbms, variant, target);
    fillPropertiesFromSelection(target, selection);
    setPositionIfSupported(dbms, target, position);
    resetNameForTemplatable(target);
  }

  /**
   * Only named elements whose kind has a name template are changed; the name becomes the empty
   * string.
   */
  private static <T extends BasicElement> void resetNameForTemplatable(@NotNull ObjectCursor<T> target) {
    BasicModNamedElement named = ObjectUtils.tryCast(target.getProperties(), BasicModNamedElement.class);
    if (named != null && DbmsObjectEditorModelFactoryKt.hasNameTemplate(target.getMetaObject().kind)) {
      named.setName("");
    }
  }

  /**
   * Positions are 1-based and 0 means none was requested. An explicit position is kept only when
   * the DBMS can script it. Otherwise the object goes after the last existing sibling, without
   * stepping back before the requested index. Example: siblings [existing, existing, new, new]
   * with position 0 gives positionIndex -1; lastPossible falls from 4 to 2, so the position is 3.
   * Without a parent, nothing is set.
   */
  public static <T extends BasicElement> void setPositionIfSupported(@NotNull Dbms dbms, @NotNull ObjectCursor<T> target, short position) {
    BasicModArrangedElement arranged = ObjectUtils.tryCast(target.getProperties(), BasicModArrangedElement.class);
    if (arranged == null) {
      return;
    }
    // An explicit position is ignored here when the script generator cannot create or alter it for
    // this object.
    if (position == 0 || !canBePositioned(dbms, arranged, target.isExisting())) {
      ObjectCursor<?> parent = target.getParent();
      if (parent != null) {
        List<ObjectCursor<?>> siblings = parent.getChildren(target.getMetaObject().kind).toList();
        int positionIndex = position - 1;
        int lastPossible = siblings.size();
        // step back over trailing not-yet-existing siblings, but not past the requested position
        while (lastPossible > positionIndex && lastPossible != 0 && !siblings.get(lastPossible - 1).isExisting()) {
          lastPossible--;
        }
        // Turns the sibling count back into a 1-based position.
        int lastPossiblePosition = lastPossible + 1;
        arranged.setPosition((short)lastPossiblePosition);
      }
    }
    else {
      arranged.setPosition(position);
    }
  }

  /**
   * Existing objects need ALTER support for POSITION and new ones need CREATE-with support, both
   * read for Version.INFINITY.
   */
  private static boolean canBePositioned(@NotNull Dbms dbms, BasicElement arranged, boolean isExisting) {
    ScriptingCapabilities capabilities = ScriptGenerators.INSTANCE.forDbms(dbms).capabilities(arranged);
    return isExisting
           ? capabilities.canAlter(BasicModArrangedElement.POSITION).get(Version.INFINITY)
           : capabilities.canCreateWith(BasicModArrangedElement.POSITION).get(Version.INFINITY);
  }

  /**
   * Returns true if any property was filled. An empty selection returns false at once. A
   * LinkedHashSet keeps the meta object's property order, so earlier properties get the first pick
   * of the selection.
   */
  public static <T extends BasicElement> boolean fillPropertiesFromSelection(@NotNull ObjectCursor<T> o, @NotNull Set<ObjectCursor<?>> selection) {
    if (selection.isEmpty()) return false;
    BasicMetaObject<T> meta = o.getMetaObject();
    Set<BasicMetaProperty<T, ?>> properties = meta.getAllProperties().addAllTo(new LinkedHashSet<>());
    boolean modified = false;
    // Each pass handles the first remaining property, and processProperty always removes it, so
    // the loop ends.
    while (!properties.isEmpty()) {
      modified |= processProperty(o, selection, properties, ContainerUtil.getFirstItem(properties));
    }
    return modified;
  }

  /**
   * Dispatches on the meta-field's runtime type; each cast picks the matching
   * fillPropertyFromSelection overload. Fields of any other type are only removed.
   */
  private static <T extends BasicElement> boolean processProperty(@NotNull ObjectCursor<T> o,
                                                                 @NotNull Set<ObjectCursor<?>> selection,
                                                                 Set<BasicMetaProperty<T, ?>> properties,
                                                                 BasicMetaField<T> property) {
    boolean modified = false;
    if (property == null) return false;
    if (property instanceof BasicMetaReference) {
      modified = fillPropertyFromSelection(o, (BasicMetaReference<T, ?>)property, properties, selection);
    }
    else if (property instanceof BasicMetaReferenceList) {
      modified = fillPropertyFromSelection(o, (BasicMetaReferenceList<T, ?>)property, properties, selection);
    }
    else if (property instanceof BasicMetaProperty) {
      modified = fillPropertyFromSelection(o, (BasicMetaProperty<T, ?>)property, properties, selection);
    }
    // Removed whatever the outcome, so the caller's loop keeps moving forward.
    properties.remove(property);
    return modified;
  }

  private static <T extends BasicElement, V> boolean fillPropertyFromSelection(@NotNull ObjectCursor<T> o,
                                                                              @NotNull BasicMetaProperty<T, V> property,
                                                                              @NotNull Set<BasicMetaProperty<T, ?>> properties,
                                                                              @NotNull Set<? extends ObjectCursor<?>> selection) {
    // Among plain properties, only column names are filled from the selection; every other
    // property reports no change.
    if (property.id == BasicModColumniation.COL_NAMES) {
      return fillColNames(o, property.asId(BasicModColumniation.COL_NAMES), selection);
    }
    return false;
  }

  /**
   * Takes every selected column whose parent equals the target's parent, in selection order, and
   * removes those cursors from the selection. Example: selected columns a and b of the same table,
   * plus c of another table, give [a, b], and c stays selected. With no matching column, the
   * target is left unchanged.
   */
  private static <T extends BasicElement> boolean fillColNames(@NotNull ObjectCursor<T> o,
                                                              @NotNull BasicMetaProperty<T, List<String>> property,
                                                              @NotNull Set<? extends ObjectCursor<?>> selection) {
    List<String> colNames = new ArrayList<>();
    ObjectCursor<?> parent = o.getParent();
    selection.removeIf(cur -> {
      BasicMetaObject<?> meta = cur.getMetaObject();
      if (meta.kind == ObjectKind.COLUMN && Objects.equals(parent, cur.getParent())) {
        colNames.add(cur.getProperties().getName());
        return true;
      }
      return false;
    });
    if (colNames.isEmpty()) return false;
    T target = o.getProperties();
    property.set(target, colNames);
    // If the element has a reverse-column property, it is set to an empty set so that none of the
    // new column names is marked in it.
    BasicMetaProperty<T, Set<String>> rev = BasicMetaUtils.getMetaObject(target).getObjectProperty(BasicModIndex.REVERSE_COL_NAMES);
    if (rev != null) {
      rev.set(target, Collections.emptySet());
    }
    return true;
  }

  /**
   * Fills a single reference from the first selected cursor whose meta object is one of the
   * reference's targets; that cursor is removed and the scan stops.
   */
  private static <T extends BasicElement, E extends BasicElement>
  boolean fillPropertyFromSelection(@NotNull ObjectCursor<T> o,
                                    @NotNull BasicMetaReference<T, E> reference,
                                    @NotNull Set<BasicMetaProperty<T, ?>> properties,
                                    @NotNull Set<ObjectCursor<?>> selection) {
    BasicMetaObject<? extends E>[] targets = reference.getReferenceDesc().targets;
    for (Iterator<? extends ObjectCursor<?>> it = selection.iterator(); it.hasNext(); ) {
      BasicReference ref = removeNextTarget(targets, it);
      if (ref != null) {
        reference.set(o.getProperties(), ref);
        return true;
      }
    }
    return false;
  }

  /**
   * Advances the iterator by exactly one element. A non-target is left in the selection and gives
   * null. A target is removed through the iterator, which keeps the ongoing iteration valid, and
   * becomes a name-only reference.
   */
  @Nullable
  private static <E extends BasicElement> BasicReference removeNextTarget(BasicMetaObject<? extends E>[] targets,
                                                                          Iterator<? extends ObjectCursor<?>> it) {
    ObjectCursor<?> cur = it.next();
    if (ArrayUtil.indexOf(targets, cur.getMetaObject()) == -1) return null;
    it.remove();
    return BasicNameReference.create(cur.getProperties().getName());
  }

  /**
   * Unlike the single reference, this collects every matching cursor in selection order and
   * removes each of them. The list is set only if at least one matched.
   */
  private static <T extends BasicElement, E extends BasicElement>
  boolean fillPropertyFromSelection(@NotNull ObjectCursor<T> o,
                                    @NotNull BasicMetaReferenceList<T, E> referenceList,
                                    @NotNull Set<BasicMetaProperty<T, ?>> properties,
                                    @NotNull Set<ObjectCursor<?>> selection) {
    BasicMetaObject<? extends E>[] targets = referenceList.getReferenceDesc().targets;
    List<BasicReference> res = new ArrayList<>();
    for (Iterator<? extends ObjectCursor<?>> it = selection.iterator(); it.hasNext(); ) {
      BasicReference ref = removeNextTarget(targets, it);
      ContainerUtil.addIfNotNull(res, ref);
    }
    if (!res.isEmpty()) {
      referenceList.set(o.getProperties(), res);
      return true;
    }
    return false;
  }

  /**
   * Asks the DBMS's model helper to fill example values with a fresh map, then makes the result
   * unique among its siblings.
   */
  private static <T extends BasicElement> void fillNewObjectWithExamples(Dbms dbms, @NotNull ModelHelper.ObjectKindVariant variant,
                                                                         @NotNull ObjectCursor<T> target) {
    ModelHelper modelHelper = ModelFacade.forDbms(dbms).getModelHelper();
    T properties = target.getProperties();
    modelHelper.fillPropertiesWithExamples((BasicModElement)properties, variant, new HashMap<>(), false);
    ensureObjectIsUnique(target);
  }

  /**
   * The name is rebuilt from its base so that it differs from every sibling of the same kind under
   * the parent; objects without a parent keep their name. Identified elements get a new random
   * object id on each call.
   */
  public static <T extends BasicElement> void ensureObjectIsUnique(@NotNull ObjectCursor<T> target) {
    T properties = target.getProperties();
    if (properties instanceof BasicModNamedElement) {
      ObjectCursor<?> parent = target.getParent();
      if (parent != null) {
        String base = DbNameModelApplier.extractBase(properties.getName());
        // Sibling names are collected by the target's own kind.
        List<String> allNames = ContainerUtil.map(parent.getChildren(properties.getKind()), c -> c.getProperties().getName());
        String name = DbNameModelApplier.generateUniqueName(base, allNames);
        ((BasicModNamedElement)properties).setName(name);
      }
    }
    if (properties instanceof BasicModIdentifiedElement) {
      ((BasicModIdentifiedElement)properties).setObjectId(new Random().nextLong());
    }
  }

  public static @NotNull JBIterable<@Nullable Pair<ObjectCursor<?>, CreateData>> getCreateTargets(@NotNull Dbms dbms,
                                                                                                  @NotNull ObjectCursor<?> cursor,
                                                                                                  @Nullable BasicMetaObject<?> prioritize) {
    return getCreateTargets(ModelFacade.forDbms(dbms).getModelHelper(), cursor, prioritize);
  }

  public static @NotNull JBIterable<Pair<ObjectCursor<?>, CreateData>> getObjectCreateTargets(@NotNull Dbms dbms,
                                                                                              @NotNull ObjectCursor<?> cursor,
                                                                                              @Nullable BasicMetaObject<?> prioritize) {
    return getObjectCreateTargets(ModelFacade.forDbms(dbms).getModelHelper(), cursor, prioritize);
  }

  public static @NotNull JBIterable<Pair<ObjectCursor<?>, CreateData>> getFamilyCreateTargets(@NotNull Dbms dbms,
                                                                                              @NotNull ObjectCursor<?> cursor,
                                                                                              @Nullable BasicMetaObject<?> family) {
    // Keeps only the leading run of entries whose meta is the family object, compared by
    // reference. It depends on the prioritize comparator having sorted that family first.
    return getObjectCreateTargets(dbms, cursor, family).takeWhile(p -> p.second.meta == family);
  }

  /**
   * Starts at the cursor and climbs through getParent until it reaches null, gathering create
   * choices from each level. unique keeps the first entry per variant text, so a choice from a
   * closer level wins over the same text further up. The result may contain one null entry as a
   * group separator, which callers must skip.
   */
  private static @NotNull JBIterable<@Nullable Pair<ObjectCursor<?>, CreateData>> getCreateTargets(@NotNull ModelHelper helper,
                                                                                                   @Nullable ObjectCursor<?> cursor,
                                                                                                   @Nullable BasicMetaObject<?> prioritize) {
    JBIterable<Pair<ObjectCursor<?>, CreateData>> targets =
      JBIterable.<ObjectCursor<?>>generate(cursor, c -> c.getParent())
        .flatten(DbSqlUtilCore.track(prioritize, (Function.Mono t, ObjectCursor o) -> getObjectCreateTargets(helper, o, (BasicMetaObject<?>)t.fun(o.getMetaObject()))))
        .unique(p -> p.second.variant.getText(p.second.meta));

    List<Pair<ObjectCursor<?>, CreateData>> allTargets = ContainerUtil.newArrayList(targets);
    // The group to put first follows prioritize when given, else the cursor's own meta object;
    // with neither, plain (non-virtual) elements come first.
    boolean prioritizeVirtual = isVirtualElement(prioritize == null ? cursor == null ? null : cursor.getMetaObject() : prioritize);
    // List.sort is stable, so each group keeps its walk order and presentation order.
    allTargets.sort(Comparator.comparing(c -> isVirtualElement(c.second.meta) == prioritizeVirtual ? 0 : 1));
    // a null entry separates the prioritized group from the rest
    int idx = ContainerUtil.indexOf(allTargets, p -> isVirtualElement(p.second.meta) != prioritizeVirtual);
    if (idx != -1) {
      allTargets.add(idx, null);
    }

    return JBIterable.from(allTargets);
  }

  /**
   * Null meta objects count as not virtual.
   */
  private static boolean isVirtualElement(@Nullable BasicMetaObject<?> meta) {
    return meta != null && meta.kindOf(VmElement.class);
  }

  private static @NotNull JBIterable<Pair<ObjectCursor<?>, CreateData>> getObjectCreateTargets(@NotNull ModelHelper helper,
                                                                                               @Nullable ObjectCursor<?> e,
                                                                                               @Nullable BasicMetaObject<?> prioritize) {
    // With a prioritize object, entries whose meta is that exact object sort before all others;
    // otherwise no priority comparator is used.
    return getObjectCreateTargets(helper, e, prioritize == null ? null : Comparator.comparingInt(c -> c.meta == prioritize ? 0 : 1));
  }

  private static @NotNull JBIterable<Pair<ObjectCursor<?>, CreateData>> getObjectCreateTargets(@NotNull ModelHelper helper,
                                                                                               @Nullable ObjectCursor<?> e,
                                                                                               @Nullable Comparator<CreateData> priority) {
    // Every pair carries the cursor at which the choice was found.
    return getObjectCreateData(helper, e, priority).map(c -> Pair.create(e, c));
  }

  /**
   * A null cursor yields no choices. Otherwise every meta child contributes its variants, ordered
   * by priority and then by presentation order.
   */
  private static @NotNull JBIterable<CreateData> getObjectCreateData(@NotNull ModelHelper helper,
                                                                     @Nullable ObjectCursor<?> e,
                                                                     @Nullable Comparator<CreateData> priority) {
    if (e == null) return JBIterable.empty();
    Comparator<CreateData> comparator = COMPARATOR;
    if (priority != null) {
      comparator = priority.thenComparing(comparator);
    }
    return e.getMetaChildren().flatten(m -> getObjectCreateVariants(helper, e, m)).sort(comparator);
  }

  private static @NotNull JBIterable<CreateData> getObjectCreateVariants(@NotNull ModelHelper helper,
                                                                         @NotNull ObjectCursor<?> e,
                                                                         @NotNull BasicMetaObject<?> m) {
    JBIterable<ModelHelper.ObjectKindVariant> variants = helper.generationVariants(m);
    // A second primary key is not offered: when the cursor already has a child key that reports
    // isPrimary, the PRIMARY_KEY variant is filtered out.
    if (m.kind == ObjectKind.KEY) {
      ObjectCursor<?> pk = e.getChildren(ObjectKind.KEY).find(o -> {
        BasicKey key = ObjectUtils.tryCast(o.getProperties(), BasicKey.class);
        return key != null && key.isPrimary();
      });
      if (pk != null) {
        variants = variants.filter(v -> v != ModelHelper.ObjectKindVariant.PRIMARY_KEY);
      }
    }
    return variants.map(v -> new CreateData(m, v));
  }

  /**
   * A node of the object tree being edited, possibly one that does not exist in the database yet.
   * isExisting tells the two apart, and position and scripting checks depend on that.
   */
  public interface ObjectCursor<E extends BasicElement> {
    @NotNull E getProperties();

    @NotNull Dbms getDbms();

    @NotNull BasicMetaObject<E> getMetaObject();

    @NotNull JBIterable<BasicMetaObject<?>> getMetaChildren();

    @Nullable ObjectCursor<?> getParent();

    boolean isExisting();

    @NotNull JBIterable<ObjectCursor<?>> getChildren(@Nullable ObjectKind k);
  }

  /**
   * One create choice: the meta object of the kind to create and the variant used to fill its
   * example values.
   */
  public static class CreateData {
    public final BasicMetaObject<?> meta;
    public final ModelHelper.ObjectKindVariant variant;

    public CreateData(@NotNull BasicMetaObject<?> meta, @NotNull ModelHelper.ObjectKindVariant variant) {
      this.meta = meta;
      this.variant = variant;
    }
  }
}
