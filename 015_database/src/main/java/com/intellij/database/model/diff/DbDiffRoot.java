package com.intellij.database.model.diff;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.MemoryTextStorage;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.generator.CustomScriptingOptions;
import com.intellij.database.script.generator.ScriptingOption;
import com.intellij.database.script.generator.ScriptingOptionStatic;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One side of a schema diff: the data source and the elements asked for (the diff is anchored at their common parent), the
 * diff's settings, and the alternate model, of the other side's DBMS, that the side's elements are copied into as the
 * other side is to become.
 */
public class DbDiffRoot {
  private final DbDataSource myDataSource;
  private final DirDiffSettings mySettings;
  private final Dbms myOtherDbms;
  private final List<BasicElement> myRootElements;
  private BasicModModel myAltModel;

  public DbDiffRoot(@NotNull DbDataSource dataSource, @NotNull DirDiffSettings settings, @NotNull Dbms otherDbms, @NotNull BasicElement element) {
    this(dataSource, settings, otherDbms, List.of(element));
  }

  public DbDiffRoot(@NotNull DbDataSource dataSource, @NotNull DirDiffSettings settings, @NotNull Dbms otherDbms,
                    @NotNull List<BasicElement> rootElements) {
    myDataSource = dataSource;
    mySettings = settings;
    myOtherDbms = otherDbms;
    myRootElements = rootElements;
    reinitializeAltModel();
  }

  /** A new empty alternate model: the elements copied before are gone. */
  public void reinitializeAltModel() {
    myAltModel = new ModelFactory(new MemoryTextStorage()).createModel(myOtherDbms);
  }

  public @NotNull BasicModModel getAltModel() {
    return myAltModel;
  }

  public @NotNull BasicModel getModel() {
    return getRootElement().getModel();
  }

  public @NotNull DbDataSource getDataSource() {
    return myDataSource;
  }

  public @NotNull Project getProject() {
    return myDataSource.getProject();
  }

  public @NotNull DirDiffSettings getSettings() {
    return mySettings;
  }

  public @NotNull BasicElement getRootElement() {
    return myRootElements.get(0);
  }

  public @NotNull List<BasicElement> getRootElements() {
    return myRootElements;
  }

  public @NotNull Language getLanguage() {
    return myDataSource.getQueryLanguage();
  }

  /** Which objects the diff shows: all. */
  public @NotNull Condition<DasObject> getFilter() {
    return Conditions.alwaysTrue();
  }

  /** The script options of the diff's settings (ignore case, owner, definer). */
  public @NotNull ScriptingOptions createOptions() {
    Map<ScriptingOption<?>, Object> values = new HashMap<>();
    values.put(ScriptingOptionStatic.IGNORE_CASE_CHANGES, isSet(DbDiffElement.IGNORE_CASE));
    values.put(ScriptingOptionStatic.IGNORE_OWNER, isSet(DbDiffElement.PG_IGNORE_OWNER));
    values.put(ScriptingOptionStatic.IGNORE_DEFINER, isSet(DbDiffElement.MYSQL_IGNORE_DEFINER));
    return new CustomScriptingOptions(values);
  }

  private boolean isSet(@NotNull String key) {
    return Boolean.TRUE.equals(mySettings.customSettings.get(key));
  }
}
