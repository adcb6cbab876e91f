package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.extensions.ExtensionScriptsUtil;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.Out;
import com.intellij.ide.script.IdeScriptEngine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * An extractor (or aggregator) script run over a result: when its rows are all there, the script's engine runs it with the bindings
 * COLUMNS (the chosen columns), ROWS, OUT (appendText writes), FORMATTER (format(row, column): a value's text, null for
 * NULL), TABLE (the table of the rows, or null), DIALECT (the database system), TRANSPOSED, PROJECT.
 */
public class DbScriptDataExtractor extends TextDataExtractor {
  private final Project myProject;
  private final Path myScript;
  private final IdeScriptEngine myEngine;
  private final DasObject myTable;
  private final Dbms myDbms;
  private final boolean myAggregator;
  private final List<GridRow> myRows = new ArrayList<>();
  private ExtractionConfig myConfig;

  public DbScriptDataExtractor(@Nullable Project project, @NotNull Path script, @NotNull IdeScriptEngine engine, @NotNull ObjectFormatter formatter,
                               @Nullable DasObject table, @NotNull Dbms dbms, boolean aggregator, boolean prepared) {
    super(formatter, FileUtilRt.getExtension(FileUtilRt.getNameWithoutExtension(script.getFileName().toString())));
    myProject = project;
    myScript = script;
    myEngine = engine;
    myTable = table;
    myDbms = dbms;
    myAggregator = aggregator;
  }

  /** The text of a value as the grid shows it, for the scripts. */
  public final class Formatter {
    public @Nullable String format(@NotNull GridRow row, @NotNull GridColumn column) {
      return text(column, row);
    }
  }

  @Override
  protected void header(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull ExtractionConfig config) {
    myConfig = config;
    myRows.clear();
  }

  @Override
  protected void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow row, int index) {
    myRows.add(row);
  }

  @Override
  protected void footer(@NotNull Out out, @NotNull List<GridColumn> columns, int rowCount) {
    ExtensionScriptsUtil.prepareScript(myScript);
    myEngine.setBinding("COLUMNS", columns);
    myEngine.setBinding("ROWS", myRows);
    myEngine.setBinding("OUT", out);
    myEngine.setBinding("FORMATTER", new Formatter());
    myEngine.setBinding("TABLE", myTable);
    myEngine.setBinding("DIALECT", myDbms);
    myEngine.setBinding("TRANSPOSED", myConfig.transposed);
    myEngine.setBinding("PROJECT", myProject);
    try {
      myEngine.eval(Files.readString(myScript));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
