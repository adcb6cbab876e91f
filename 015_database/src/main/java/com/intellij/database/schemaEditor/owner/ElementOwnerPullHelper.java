/*
 * Copies elements lazily from an original element owner into a target owner, keyed by Id.
 * pullFromOriginal resolves one id: root and data objects are built standalone, inlined objects
 * are looked up on the target parent that already exists, and other elements are created in the
 * target parent's family, inside a model modification when the parent has a model. Each copy gets
 * the original's properties, is registered in the target owner as the resolution of its id, and
 * has its inline reference objects registered too. Tables and routines then pull every child
 * family; other elements pull only grant-holder families.
 */
package com.intellij.database.schemaEditor.owner;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ModelLightCopier;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicGrantsHolder;
import com.intellij.database.model.basic.BasicHierarchicalObject;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.model.properties.references.BasicInlineObjectReference;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ElementOwnerPullHelper {
  /**
   * Owner that receives the copies and their resolutions; parents of pulled ids are looked up
   * here.
   */
  private final ElementOwnerImpl myTargetOwner;
  /**
   * Source owner, read for original elements and for the ids of their children and inline objects.
   */
  private final ElementOwnerImpl myOriginalOwner;

  ElementOwnerPullHelper(@NotNull ElementOwnerImpl targetOwner, @NotNull ElementOwnerImpl originalOwner) {
    myTargetOwner = targetOwner;
    myOriginalOwner = originalOwner;
  }

  ElementOwnerImpl getOriginalOwner() {
    return myOriginalOwner;
  }

  @Nullable
  <E extends BasicElement> E pullFromOriginal(@NotNull Id<E> id) {
    // When the original owner lacks the element, null is returned and the target is not touched.
    E orig = myOriginalOwner.findElement(id);
    if (orig == null) return null;
    Id<?> parentId = id.getParentId();
    // A parentless id is a root or a standalone data object, built outside any family; for any
    // other kind pullRootLikeObject yields null here.
    if (parentId == null) return pullRootLikeObject(id, orig);

    BasicElement parent = myTargetOwner.find(parentId);
    // Without a target parent there is no family to create the child in, so the pull gives null.
    if (parent == null) return null;

    // Inlined objects are not created here: they already live inside the parent's inline
    // reference, so they are only located and registered.
    if (id.getInlined() != null) {
      E res = findInlined(parent, id);
      if (res != null) myTargetOwner.addResolution(id, res);
      return res;
    }

    // Data objects that have a parent are still built standalone rather than added to the parent's
    // family.
    E res = pullRootLikeObject(id, orig);
    if (res != null) return res;

    // pull returns nothing, so the result is read back through the resolution that
    // pullElementProperties registered; it stays null when the kind or meta object did not match.
    pull(id, parent, orig);

    return myTargetOwner.findElement(id);
  }

  <E extends BasicElement> void addMatchAndPull(@NotNull Id<E> id, E res) {
    Id<BasicElement> parentId = (Id<BasicElement>)id.getParentId();
    BasicElement parent = res.getParent();
    if (parentId != null && parent != null) {
      addMatchAndPull(parentId, parent);
    }
    myTargetOwner.addResolution(id, res);
    E orig = myOriginalOwner.findElement(id);
    if (orig != null) {
      pullElementTo(id, res, orig);
    }
  }

  @Nullable
  private <E extends BasicElement> E pullRootLikeObject(@NotNull Id<E> id, E orig) {
    if (orig instanceof BasicRoot) {
      return pullModelRoot(id, orig);
    }
    if (orig instanceof BasicDataObject) {
      // A fresh data object from the original's meta object, not attached to any family.
      E res = BasicMetaUtils.getMetaObject(orig).newDataObject();
      pullElementProperties(id, res, orig);
      return res;
    }
    return null;
  }

  @NotNull
  private <E extends BasicElement> E pullModelRoot(Id<E> id, E orig) {
    // Each root pull creates a new model of the original's meta model, sharing the target owner's
    // resolve assistant so references in the copy resolve through that owner.
    BasicModModel model = orig.getMetaObject().getModel().newModel();
    BaseModel.setResolveAssistant(model, myTargetOwner.getResolveAssistant());
    E root = (E)model.getRoot();
    pullElementTo(id, root, orig);
    return root;
  }

  <E extends BasicModElement> void fillFamilyUsingOriginal(Id<?> parentId, BasicMetaObject<E> meta, ModFamily<E> family) {
    // With no original parent the source family is null and pullFamily leaves family unchanged.
    BasicElement origParent = myOriginalOwner.findElement(parentId);
    Family<E> srcFamily = origParent == null ? null : BasicMetaUtils.getFamily(origParent, meta);
    pullFamily(family, srcFamily);
  }

  private <E extends BasicElement> void pull(@NotNull Id<E> id, @NotNull BasicElement parent, @NotNull E orig) {
    // Elements under a model are created within model.modify; parents without a model are filled
    // directly.
    BasicModModel model = parent instanceof BasicHierarchicalObject ? ((BasicHierarchicalObject)parent).getModel() : null;
    if (model == null) {
      pullImpl(id, parent, orig);
    } else {
      model.modify(BasicModRoot.class, root -> pullImpl(id, parent, orig));
    }
  }

  private <E extends BasicElement> void pullImpl(@NotNull Id<E> id, @NotNull BasicElement parent, @NotNull E orig) {
    ModFamily<?> tgtFamily = (ModFamily<?>)parent.familyOf(orig.getKind());
    // Skips silently when the parent has no family for the kind or that family's meta object
    // differs from the original's.
    if (tgtFamily == null || tgtFamily.getMetaObject() != orig.getMetaObject()) return;
    // Arranged elements are copied as the whole source family in its iteration order; because
    // pullFamily skips non-empty families, pulling a second member of that family adds nothing.
    if (orig instanceof BasicArrangedElement) {
      pullFamily(tgtFamily, orig.getParentFamily());
    }
    else {
      pullElement(id, tgtFamily, orig);
    }
  }

  private void pullFamily(@Nullable ModFamily<?> tgtFamily, @Nullable Family<?> srcFamily) {
    // Only an empty target family is filled, which keeps repeated pulls from duplicating children.
    if (tgtFamily == null || srcFamily == null || !tgtFamily.isEmpty()) return;
    for (BasicElement srcE : srcFamily) {
      // Each child's id comes from the original owner, so its resolution is registered under the
      // id used there.
      pullElement(myOriginalOwner.identify(srcE), tgtFamily, srcE);
    }
  }

  private <E extends BasicElement> void pullElement(@NotNull Id<E> id, @Nullable ModFamily<?> tgtFamily, E srcE) {
    if (tgtFamily == null) return;
    // createNewOne supplies a blank element in the family; its content comes from pullElementTo.
    E tgtE = (E)tgtFamily.createNewOne();
    pullElementTo(id, tgtE, srcE);
  }

  // routines and tables get all child families pulled, other elements only their grant holders
  private <E extends BasicElement> void pullElementTo(@NotNull Id<E> id, E tgtE, E srcE) {
    pullElementProperties(id, tgtE, srcE);
    if (tgtE instanceof DasRoutine || tgtE instanceof DasTable) {
      pullFamilies(tgtE, srcE);
    } else {
      pullGrantHolderChildren(tgtE, srcE);
    }
  }

  private <E extends BasicElement> void pullGrantHolderChildren(E tgtE, E srcE) {
    for (Family<? extends BasicElement> srcF : srcE.getFamilies()) {
      if (srcF.getMetaObject().kindOf(BasicGrantsHolder.class)) {
        pullFamilyTo(tgtE, srcF);
      }
    }
  }

  private <E extends BasicElement> void pullElementProperties(Id<E> id, E tgtE, E srcE) {
    // Properties are copied before inline references are handled, since the target's inline
    // objects are read from the copied reference values.
    ModelLightCopier.copyProperties(srcE, (BasicModElement)tgtE, true, true);
    myTargetOwner.addResolution(id, tgtE);
    processInlineReferences(tgtE, srcE);
  }

  private <E extends BasicElement>
  void processInlineReferences(E tgtE, E srcE) {
    // Inline objects are made mutable first; addInlineRefResolution asserts that none it registers
    // is frozen.
    BasicMetaUtils.makeInlinesMutable(tgtE);
    // filterMap keeps only the properties that are references.
    for (BasicMetaReference<E, ?> ref : BasicMetaUtils.<E>getMetaObject(tgtE).getAllProperties()
      .<BasicMetaReference<E, ?>>filterMap(property -> BasicMetaReference.<E>asRef(property))) {
      //noinspection unchecked,rawtypes
      addInlineRefResolution(tgtE, srcE, (BasicMetaReference)ref);
    }
  }

  private <E extends BasicElement, T extends BasicElement>
  void addInlineRefResolution(E tgtE, E srcE, BasicMetaReference<E, T> metaRef) {
    // Abstract references are skipped; for the rest, both elements must hold inline references
    // with inline data.
    if (metaRef.isAbstract()) return;
    BasicReference tgt = metaRef.get(tgtE);
    BasicReference src = metaRef.get(srcE);
    if (tgt instanceof BasicInlineObjectReference && src instanceof BasicInlineObjectReference) {
      T tgtObj = ((BasicInlineObjectReference)tgt).getInlineData(metaRef.getReferenceDesc());
      T srcObj = ((BasicInlineObjectReference)src).getInlineData(metaRef.getReferenceDesc());
      if (tgtObj != null && srcObj != null) {
        // The id is derived from the source element and reference, so a later lookup of that
        // inline id resolves to the copy's object.
        Id<T> origId = myOriginalOwner.identifyInlineRef(srcE, metaRef, srcObj);
        if (((BasicDataObject)tgtObj).isFrozen()) throw new AssertionError("Should be mutable");
        myTargetOwner.addResolution(origId, tgtObj);
      }
    }
  }

  private void pullFamilies(BasicElement tgtE, BasicElement srcE) {
    for (Family<? extends BasicElement> srcF : srcE.getFamilies()) {
      pullFamilyTo(tgtE, srcF);
    }
  }

  private void pullFamilyTo(BasicElement tgtE, Family<? extends BasicElement> srcF) {
    // The target family is chosen by the source family's kind and cast to a modifiable family; a
    // null result makes pullFamily do nothing.
    pullFamily((ModFamily<?>)tgtE.familyOf(srcF.getMetaObject().kind), srcF);
  }

  @Nullable
  private static <E extends BasicElement> E findInlined(BasicElement p, @NotNull Id<E> id) {
    // The id's inlined meta reference says which reference of p holds the object; null comes back
    // when the id is not inlined or the reference is not inline.
    BasicMetaReference<BasicElement, E> metaRef = id.getInlined(p);
    if (metaRef == null) return null;
    BasicReference ref = metaRef.get(p);
    BasicInlineObjectReference inline = ObjectUtils.tryCast(ref, BasicInlineObjectReference.class);
    return inline == null ? null : inline.getInlineData(metaRef.getReferenceDesc());
  }
}
