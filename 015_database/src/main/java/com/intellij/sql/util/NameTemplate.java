// Stand-in for the SQL language plugin: the templates of generated names (of indices, primary and foreign keys) from the
// code style: ${table}, ${columns}, ${ref_table}, ${ref_columns}.
package com.intellij.sql.util;

import com.intellij.database.model.DasObject;
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NameTemplate {
  protected final SqlCodeStyleSettings myCodeStyle;

  protected NameTemplate(@Nullable SqlCodeStyleSettings codeStyle) {
    myCodeStyle = codeStyle != null ? codeStyle : new SqlCodeStyleSettings();
  }

  protected abstract @NotNull String getTemplate();

  /** The name the template gives the object (an index, a key) of a table. */
  public @NotNull String getName(@NotNull Object element) {
    DasObject object = element instanceof DasObject o ? o : null;
    DasObject table = object == null ? null : object.getDasParent();
    String tableName = table == null ? "table" : table.getName();
    String name = getTemplate().replace("${table}", tableName).replace("${columns}", "")
      .replace("${ref_table}", "").replace("${ref_columns}", "");
    return name.replaceAll("_+", "_").replaceAll("^_|_$", "");
  }

  public static class IndexNameTemplate extends NameTemplate {
    public IndexNameTemplate(@Nullable SqlCodeStyleSettings codeStyle) {
      super(codeStyle);
    }

    @Override
    protected @NotNull String getTemplate() {
      return myCodeStyle.INDEX_NAME_TEMPLATE;
    }
  }

  public static class PrimaryKeyNameTemplate extends NameTemplate {
    public PrimaryKeyNameTemplate(@Nullable SqlCodeStyleSettings codeStyle) {
      super(codeStyle);
    }

    @Override
    protected @NotNull String getTemplate() {
      return myCodeStyle.PRIMARY_KEY_NAME_TEMPLATE;
    }
  }

  public static class ForeignKeyNameTemplate extends NameTemplate {
    public ForeignKeyNameTemplate(@Nullable SqlCodeStyleSettings codeStyle) {
      super(codeStyle);
    }

    @Override
    protected @NotNull String getTemplate() {
      return myCodeStyle.FOREIGN_KEY_NAME_TEMPLATE;
    }
  }

  /** A placeholder of a name pattern, such as "{timestamp}": its text, what it stands for, an example of its value. */
  public static class Placeholder {
    public final String text;
    public final java.util.function.Supplier<String> description;
    public final String example;

    public Placeholder(@NotNull String text, @NotNull java.util.function.Supplier<String> description, @NotNull String example) {
      this.text = text;
      this.description = description;
      this.example = example;
    }
  }

  /** Puts values in place of a pattern's placeholders (each occurrence). */
  public static class SubstitutionBuilder {
    private String myText;

    public SubstitutionBuilder(@NotNull String pattern) {
      myText = pattern;
    }

    public @NotNull SubstitutionBuilder substitute(@NotNull Placeholder placeholder, @NotNull String value) {
      myText = myText.replace(placeholder.text, value);
      return this;
    }

    public @NotNull String build() {
      return myText;
    }
  }
}
