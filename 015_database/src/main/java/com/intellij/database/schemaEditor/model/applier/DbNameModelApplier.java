/*
 * Moves an element's name between the schema editor's name state and the element itself. Reset
 * reads the element's identifier, which is enquoted when the element is a quoted SQL object,
 * together with its scripted and quoted flags. Reset also marks the name as generated when the
 * element is new and unnamed, or when its name equals the current template name. Apply writes the
 * text back, either with the stored scripted/quoted pair or with flags derived from the text.
 * Resolve first regenerates a generated name, made unique among its siblings, and then applies it.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.state.DbGenNameModelState;
import com.intellij.database.schemaEditor.model.state.DbNameModelState;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbNameModelApplier<E extends BasicElement> extends DbEditorModelBase.ApplierBase<E, DbNameModelState> {

  public DbNameModelApplier() {
    // Binds this applier to the name property; isEnabled checks the same key.
    super(BasicModNamedElement.NAME);
  }

  @Override
  public void copyState(@NotNull DbEditorModel<E, DbNameModelState> from, @NotNull DbEditorModel<E, DbNameModelState> to) {
    super.copyState(from, to);
    DbNameModelState fState = from.getState();
    DbNameModelState tState = to.getState();
    tState.setValue(fState.getValue());
    tState.setScriptedQuoted(fState.getScriptedQuoted());
    // Only the generating subtype has a generated flag, so the flag is copied only when both
    // states have it.
    if (fState instanceof DbGenNameModelState && tState instanceof DbGenNameModelState) {
      DbGenNameModelState gfState = (DbGenNameModelState)fState;
      DbGenNameModelState gtState = (DbGenNameModelState)tState;
      gtState.setGenerated(gfState.isGenerated());
    }
  }

  @Override
  public void applyImpl(@NotNull DbEditorModel<E, DbNameModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    BasicModNamedElement named = ObjectUtils.tryCast(e, BasicModNamedElement.class);
    // Elements whose name cannot be modified are left untouched.
    if (named == null) return;

    final String text = StringUtil.notNullize(model.getState().getValue());
    ElementMatcher matcher = model.getController().getMatcher();

    ElementOwner oOwner = matcher.getOriginalOwner();
    // This is the matching element in the original owner, or null when there is no original.
    // setNameFromText uses it to keep the original's surrogate flag when the name is unchanged.
    BasicNamedElement editedNamed = oOwner == null ? null : ObjectUtils.tryCast(oOwner.find(model.getIdentity()), BasicNamedElement.class);

    NamingService ns = getNamingService(model, e);
    Couple<@NotNull Boolean> scriptedQuoted = model.getState().getScriptedQuoted();
    // A pair stored by reset takes priority: the name is unquoted, but the flags are restored as
    // stored rather than derived from the text.
    if (null != scriptedQuoted) {
      named.setName(ns.unquoteIdentifier(text));
      named.setNameScripted(scriptedQuoted.first);
      named.setNameQuoted(scriptedQuoted.second);
    }
    else {
      setNameFromText(ns, named, editedNamed, text, false);
    }
  }

  @Override
  public void resolveImpl(@NotNull DbEditorModel<E, DbNameModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    super.resolveImpl(model, owner, e);
    DbNameModelState state = model.getState();
    if (!(state instanceof DbGenNameModelState)) {
      return;
    }
    DbGenNameModelState gState = (DbGenNameModelState)state;
    // Only names still marked generated are recomputed; a name the user has edited is kept.
    if (!gState.isGenerated()) return;
    // The fresh name becomes the state text and is then applied through the same path as a user
    // edit, so the state and the element agree.
    gState.setText(generateName(e, gState));
    applyImpl(model, owner, e);
  }

  private static @NotNull @NlsSafe String generateName(@NotNull BasicElement e, DbGenNameModelState gState) {
    String generated = gState.getTemplate().getName(e);
    Family<?> pf = e.getParentFamily();
    // Without a parent family there are no siblings to clash with, so the template name is
    // returned unchanged.
    if (pf == null) return generated;
    // names of the siblings, excluding the element itself
    return generateUniqueName(generated, pf.jbi()
      .filterMap(other -> other == e ? null : ((BasicElement)other).getName())
      .toList());
  }

  @Override
  public void resetImpl(@NotNull DbEditorModel<E, DbNameModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    // State text holds the enquoted identifier form, the same form that differsFromImpl compares
    // against.
    @NlsSafe String text = getIdentifier(getNamingService(model, e), e);
    DbNameModelState state = model.getState();
    state.setValue(text);
    BasicModNamedElement named = ObjectUtils.tryCast(e, BasicModNamedElement.class);
    if (null != named) {
      state.setScriptedQuoted(Couple.of(named.isNameScripted(), named.isNameQuoted()));
    }
    DbGenNameModelState gState = ObjectUtils.tryCast(state, DbGenNameModelState.class);
    if (null != gState) {
      ElementOwner original = model.getController().getMatcher().getOriginalOwner();
      boolean isNew = original == null || original.find(model.getIdentity()) == null;
      // Parsed as (isNew && empty) || matches: either a new unnamed element or any element whose
      // name equals what the template would give now keeps following the template.
      gState.setGenerated(isNew && e.getName().isEmpty() || nameMatchesGenerated(e, gState));
    }
  }

  private static boolean nameMatchesGenerated(@NotNull BasicElement e, DbGenNameModelState gState) {
    @NlsSafe
    String genName = generateName(e, gState);
    // The regenerated name includes any uniqueness suffix, so "idx_1" counts as generated only if
    // the template and the siblings would yield exactly that now.
    return genName.equals(e.getName());
  }

  @Override
  public boolean differsFromImpl(@NotNull DbEditorModel<E, DbNameModelState> model, @NotNull ElementOwner owner, @NotNull E e) {
    // The comparison uses the enquoted form, so text that differs from the element only in its
    // quotes counts as a difference.
    return !Objects.equals(getIdentifier(getNamingService(model, e), e), model.getState().getValue());
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModel<E, DbNameModelState> model, @NotNull ElementOwner owner, @Nullable E e) {
    return isEnabledImpl(model, owner, e, BasicModNamedElement.NAME);
  }

  protected @NotNull NamingService getNamingService(@NotNull DbEditorModel<E, DbNameModelState> model, @NotNull BasicElement e) {
    // Subclasses can override this to choose another naming service; this one is resolved from the
    // model's DBMS, the element's model and its database.
    return NamingServices.getNamingService(model.getDbms(), e.getModel(), e.getDatabase());
  }

  @NotNull
  @NlsSafe
  public static String generateUniqueName(@NotNull @NlsSafe String defaultName, @NotNull Collection<@NlsSafe String> existingNames) {
    // Returns defaultName when existingNames lacks it. Otherwise it returns a numbered variant,
    // joined with "_", that is not in existingNames. Names are matched with contains(), so the
    // match is exact and case-sensitive.
    return UniqueNameGenerator.generateUniqueName(
      defaultName,
      "",
      "",
      "_",
      "",
      name -> !existingNames.contains(name)
    );
  }

  /**
   * Strips a trailing "_<digits>" suffix from the name, if there is one.
   */
  @NotNull
  @NlsSafe
  public static String extractBase(@NotNull @NlsSafe String name) {
    // The loop walks back over digits. "col_12" gives "col", while "col_", "col12" and "12" come
    // back unchanged. Index 0 is never examined, so "_12" is also kept whole.
    for (int i = name.length() - 1; i > 0; i--) {
      char c = name.charAt(i);
      if (Character.isDigit(c)) continue;
      if (c == '_' && i != name.length() - 1) {
        return name.substring(0, i);
      }
      break;
    }
    return name;
  }

  public static void setNameFromText(NamingService namingService,
                                     BasicModNamedElement named,
                                     BasicNamedElement edited,
                                     String text,
                                     boolean mixedIsQuoted) {
    final boolean quoted = namingService.isQuoted(text);
    final String name = namingService.unquoteIdentifier(text);
    // Whether the name counts as a plain identifier depends on the unquoted name, on whether the
    // text had quotes, on the original element and on mixedIsQuoted.
    final boolean isSql = DbImplUtilCore.treatAsPlainIdentifier(name, quoted, edited, mixedIsQuoted);
    named.setName(name);
    named.setNameScripted(isSql);
    named.setNameSurrogate(isNameSurrogate(named, quoted, edited));
    // A name is marked quoted only when it is also scripted, so quoted text that is not treated as
    // a plain identifier loses its quoted flag.
    named.setNameQuoted(isSql && quoted);
  }

  private static boolean isNameSurrogate(@NotNull BasicModNamedElement named, boolean quoted, @Nullable BasicNamedElement edited) {
    // An unchanged name keeps the original element's surrogate flag; otherwise only an empty name
    // typed without quotes is a surrogate.
    if (edited != null && named.getName().equals(edited.getName())) {
      return edited.isNameSurrogate();
    }
    return !quoted && StringUtil.isEmpty(named.getName());
  }

  @NlsSafe
  public static @NotNull String getIdentifier(NamingService namingService, @NotNull BasicElement object) {
    String name = object.getName();
    // Only quoted SQL objects are enquoted, using the element's kind; any other element returns
    // its raw name.
    if (DbSqlUtilCore.isSqlObject(object) && DbSqlUtilCore.isQuoted(object)) {
      return namingService.enquote(name, object.getKind());
    }
    return name;
  }
}
