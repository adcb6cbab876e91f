/*
 * Keeps a schema-editor model's reference property in two forms: a resolved target identity with
 * its structure-node model, and an editable value of type V. The value is converted to and from a
 * BasicReference by a pluggable RefParser. Reset reads the element's current reference and
 * regenerates the value. Resolve either identifies a missing target while keeping the user's
 * value, or refreshes the stored portable reference for a target already chosen. TEXT_PARSER
 * handles plain text by parsing and rendering dotted, DBMS-quoted names.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.BasicReference;
import com.intellij.database.model.properties.references.BasicParentReference;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbIndirectReferenceModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbIndirectReferenceModelApplier<E extends BasicElement, T extends BasicElement, V, S extends DbIndirectReferenceModelState<T, V>>
  extends DbReferenceModelApplier<E, T, S> {
  /**
   * Converts between the edited value and a reference; both toReference and fromReference delegate
   * to it.
   */
  private final RefParser<V> myParser;

  public DbIndirectReferenceModelApplier(@NotNull BasicMetaReference<E, T> reference, @NotNull RefParser<V> parser) {
    super(reference);
    myParser = parser;
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, S> from, @NotNull DbEditorModel<E, S> to) {
    super.copyState(from, to);
    ElementIdentity<T> targetId = from.getState().getTargetId();
    DbModelRef<T, DbStructureObjectModelState<T>> srcSm = from.getState().getTargetStructureRef();
    // The destination's structure-node model is created in the destination controller, and only
    // when the source has both a target identity and a structure ref; otherwise it is null. The
    // actual ref and the value are carried over unchanged.
    DbEditorModel<T, DbStructureObjectModelState<T>> sm = srcSm == null || targetId == null ? null : to.getController().createStructureNodeModel(targetId);
    @SuppressWarnings("unchecked")
    S state = to.getState();
    state.setTargetId(targetId, DbModelRef.create(sm), from.getState().getActualRef(), from.getState().getValue());
  }

  @Override
  protected void resetImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
    BasicMetaReference<E, T> metaRef = getReference();
    ElementIdentity<T> targetId = identifyTarget(owner, e, metaRef);
    BasicReference ref = metaRef.get(e);
    setTargetId(model, owner, e, targetId, ref, false);
  }

  /**
   * Stores the target identity, a portable form of the reference and the target's structure-node
   * model. The node model is looked up only when the owner can find the target. With keepText true
   * the current value stays as typed; reset passes false, so the value is regenerated from the
   * reference.
   */
  protected void setTargetId(@NotNull DbEditorModel<E, S> model,
                             @NotNull ElementOwner owner,
                             @NotNull E e,
                             @Nullable ElementIdentity<T> targetId,
                             @Nullable BasicReference ref,
                             boolean keepText) {
    S state = model.getState();
    BasicReference targetRef = asPortableRef(owner, e, targetId, getReference(), ref);
    DbEditorModel<T, DbStructureObjectModelState<T>> tgtSm = targetId == null || owner.find(targetId) == null
                                                             ? null
                                                             : model.getController().getStructureNodeModel(targetId);
    state.setTargetId(targetId, DbModelRef.create(tgtSm), targetRef,
                      keepText ? state.getValue() : fromReference(model.getDbms(), e, targetRef, targetId));
  }

  @Override
  public void resolveImpl(@NotNull DbEditorModel<E, S> model, @NotNull ElementOwner owner, @NotNull E e) {
    ElementIdentity<T> targetId = model.getState().getTargetId();
    // With no target chosen yet, the target is identified from the element, but keepText is true
    // so the user's text is not overwritten.
    if (targetId == null) {
      BasicMetaReference<E, T> metaRef = getReference();
      ElementIdentity<T> identified = identifyTarget(owner, e, metaRef);
      BasicReference ref = metaRef.get(e);
      setTargetId(model, owner, e, identified, ref, true);
    }
    else {
      updateStoredRef(model, owner, e, targetId);
    }
  }

  /**
   * Recomputes the portable reference from the target the owner finds for targetId and regenerates
   * the value from it. If asPortableRef returns null, the state is left as it was.
   */
  protected void updateStoredRef(@NotNull DbEditorModel<E, S> model,
                                 @NotNull ElementOwner owner,
                                 @NotNull E e,
                                 @NotNull ElementIdentity<T> targetId) {
    T target = owner.find(targetId);
    BasicReference ref = asPortableRef(owner, e, target, getReference());
    if (ref != null) {
      model.getState().updateRef(ref, fromReference(model.getDbms(), e, ref, targetId));
    }
  }

  @Nullable
  public BasicReference toReference(@NotNull Dbms dbms, @Nullable V value) {
    return myParser.toReference(dbms, value);
  }

  @Nullable
  public V fromReference(@NotNull Dbms dbms, E element, @Nullable BasicReference ref, @Nullable ElementIdentity<T> targetId) {
    return myParser.fromReference(dbms, ref, targetId);
  }

  public static final RefParser<String> TEXT_PARSER = new RefParser<String>() {
    @Override
    @Nullable
    public BasicReference toReference(@NotNull Dbms dbms, @Nullable String text) {
      // Null or empty text gives no reference. Otherwise the text is tokenized with the lexer of
      // the DBMS's SQL language, and requireNonNull throws if no parser definition is registered
      // for that language.
      if (StringUtil.isEmpty(text)) return null;

      NamingService ns = NamingServices.getNamingService(dbms);
      ParserDefinition definition = Objects.requireNonNull(LanguageParserDefinitions.INSTANCE.forLanguage(DbSqlUtil.getLanguage(dbms)));
      return BasicParentReference.parseRef(text, ns, definition.createLexer(null));
    }

    @Override
    @Nullable
    public String fromReference(@NotNull Dbms dbms, @Nullable BasicReference ref, @Nullable ElementIdentity<?> targetId) {
      return ref == null ? null : getText(NamingServices.getNamingService(dbms), ref);
    }

    private static String getText(final @NotNull NamingService ns, final @NotNull BasicReference ref) {
      final StringBuilder res = new StringBuilder();
      // Reads parent names from index 0 until getParentName returns null, inserting each one at
      // the front, so index 0 ends up last. For example, index 0 "t" and index 1 "s" give "s.t",
      // each part passed through catToScript. The plain flag applies only to the innermost name.
      for (int i = 0; ; i++) {
        String name = ref.getParentName(i);
        if (name == null) break;
        if (!res.isEmpty()) res.insert(0, '.');
        res.insert(0, ns.catToScript(name, ObjectKind.NONE, i == 0 && ref.isPlain()));
      }
      return res.toString();
    }
  };

  /**
   * A two-way conversion where null on either side stands for no reference or no value.
   */
  public interface RefParser<V> {
    @Nullable BasicReference toReference(@NotNull Dbms dbms, @Nullable V value);

    @Nullable V fromReference(@NotNull Dbms dbms, @Nullable BasicReference ref, @Nullable ElementIdentity<?> targetId);
  }
}
