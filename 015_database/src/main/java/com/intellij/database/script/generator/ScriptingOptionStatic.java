package com.intellij.database.script.generator;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.intellij.database.script.generator.ScriptCategory.ALTER;
import static com.intellij.database.script.generator.ScriptCategory.CREATE_COMPLETE;
import static com.intellij.database.script.generator.ScriptCategory.CREATE_DEFINITION;
import static com.intellij.database.script.generator.ScriptCategory.DROP_COMPLETE;
import static com.intellij.database.script.generator.ScriptCategory.EXECUTE;

/** The options of script generation. */
public final class ScriptingOptionStatic {
  private ScriptingOptionStatic() {
  }

  public static final ScriptingOption<Boolean> ALLOW_RECREATE =
    ScriptingOption.flag("allow.recreate", "Allow to recreate objects", "Drop and create an object again when it cannot be altered", true, ALTER);
  public static final ScriptingOption<Boolean> IGNORE_OWNER =
    ScriptingOption.flag("ignore.owner", "Ignore owner", null, false, CREATE_COMPLETE, CREATE_DEFINITION, ALTER);
  public static final ScriptingOption<Boolean> IGNORE_DEFINER =
    ScriptingOption.flag("ignore.definer", "Ignore definer", null, false, CREATE_COMPLETE, CREATE_DEFINITION, ALTER);
  public static final ScriptingOption<Boolean> IGNORE_CASE_CHANGES =
    ScriptingOption.flag("ignore.case.changes", "Ignore case changes", "Names that differ in case only are the same", false, ALTER);
  public static final ScriptingOption<Boolean> IGNORE_EXTENSION_MEMBERS =
    ScriptingOption.flag("ignore.extension.members", "Ignore extension members", null, true, CREATE_COMPLETE, ALTER, DROP_COMPLETE);
  public static final ScriptingOption<Boolean> USE_COMPACT_DEFINITION =
    ScriptingOption.flag("use.compact.definition", "Compact definition", "Keys and indexes in the table's definition", false, CREATE_COMPLETE,
                         CREATE_DEFINITION);
  public static final ScriptingOption<Boolean> USER_GRANTS =
    ScriptingOption.flag("user.grants", "Grants", "Grant statements of the objects", false, CREATE_COMPLETE);
  public static final ScriptingOption<Boolean> CONSIDER_CURRENT_SEQUENCE_VALUE =
    ScriptingOption.flag("consider.current.sequence.value", "Current sequence values", null, false, CREATE_COMPLETE);
  /** Call routines instead of defining them (the script of a routine run). */
  public static final ScriptingOption<Boolean> CALL = ScriptingOption.flag("call", "Call", null, false, EXECUTE);
  /** The code style the script is written in; null: the default. */
  public static final ScriptingOption<CodeStyleSettings> CODE_STYLE = ScriptingOption.value("code.style", CodeStyleSettings.class, null);

  /** The options the user chooses, in the order they are shown. */
  public static final List<ScriptingOption<?>> SCRIPTING_OPTIONS =
    List.of(ALLOW_RECREATE, IGNORE_OWNER, IGNORE_DEFINER, IGNORE_CASE_CHANGES, IGNORE_EXTENSION_MEMBERS, USE_COMPACT_DEFINITION, USER_GRANTS,
            CONSIDER_CURRENT_SEQUENCE_VALUE);

  /**
   * The options a data source keeps as text: {@code id=value} pairs, one a line, of the user's options; an unknown id or
   * value is skipped, a missing one keeps its default.
   */
  public static @NotNull ScriptingOptions importScriptingOptions(@Nullable String text) {
    Map<ScriptingOption<?>, Object> values = new HashMap<>();
    for (String line : text == null ? new String[0] : text.split("\n")) {
      int eq = line.indexOf('=');
      if (eq < 0) continue;
      String id = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
      for (ScriptingOption<?> option : SCRIPTING_OPTIONS) {
        if (!option.getId().equals(id)) continue;
        if (option.isBoolean()) values.put(option, Boolean.parseBoolean(value));
        else for (Object item : option.getItems()) if (item.toString().equals(value)) values.put(option, item);
      }
    }
    return new CustomScriptingOptions(values);
  }
}
