package com.intellij.database.plan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intellij.database.DbmsExtension;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Explains statements for a database system (registered as explainPlanProvider for its DBMS): as a tree, which the server's JSON
 * form of the plan is parsed into, or raw, the server's own rows of the plan shown in a grid.
 */
public abstract class ExplainPlanProvider {
  public static final DbmsExtension<ExplainPlanProvider> EP = new DbmsExtension<>("com.intellij.database.explainPlanProvider");

  public static @Nullable ExplainPlanProvider getDefaultProvider(@NotNull LocalDataSource dataSource) {
    return EP.forDbms(dataSource.getDbms());
  }

  /** Whether a server of the version gives the plan as a tree; analyse: the statement is run for the actual rows and times. */
  public abstract boolean isSupported(@NotNull Version version, boolean analyse);

  /** Whether a server of the version gives its raw rows of the plan. */
  public abstract boolean isRawSupported(@NotNull Version version, boolean analyse);

  /** The keywords put before a statement to get its plan: as JSON, or as the server's own rows. */
  protected abstract @NotNull String explainKeywords(boolean analyse, boolean json);

  /** The operations of the plan in the server's JSON text, under a root that stands for the statement. */
  protected abstract @NotNull PlanModel.GenericNode parse(@NotNull PlanModel model, @NotNull JsonElement json);

  /** The measures the server doesn't give. */
  protected @NotNull Set<PlanModel.Feature> getUnsupported() {
    return EnumSet.noneOf(PlanModel.Feature.class);
  }

  /** The script whose statements are explained. */
  public @NotNull ScriptModel<?> adjustModel(@NotNull ScriptModel<?> model) {
    return model;
  }

  /** The statements of a raw explain: the explain itself, and what has to run before and after it. */
  public interface RawExplainTask {
    default @Nullable DataRequest.RawRequest sqlPreExplainPlan(@NotNull JdbcConsole console) {
      return null;
    }

    void sqlExplainPlan(@NotNull DdlBuilder builder, @NotNull String statement);

    default @Nullable DataRequest.RawRequest sqlPostExplainPlan(@NotNull JdbcConsole console) {
      return null;
    }
  }

  public @Nullable RawExplainTask createRawExplainTask(@NotNull LocalDataSource dataSource, boolean analyse) {
    return (builder, statement) -> builder.keyword(explainKeywords(analyse, false)).space().plain(statement);
  }

  /** The request that gets the plan of the statement on the console's connection and hands its tree to the consumer. */
  public @Nullable DataRequest.RawRequest createExplainRequest(@NotNull JdbcConsole console,
                                                              @NotNull Consumer<? super PlanModel> consumer,
                                                              @NotNull LocalDataSource dataSource,
                                                              @NotNull String statement,
                                                              boolean analyse) {
    return new DataRequest.RawRequest(console) {
      @Override
      public void processRaw(@Nullable DataRequest.Context context, @Nullable DatabaseConnectionCore connection) throws Exception {
        if (connection == null) return;
        StringBuilder json = new StringBuilder();
        try (Statement st = connection.getRemoteConnection().getJdbcConnection().createStatement();
             ResultSet rs = st.executeQuery(explainKeywords(analyse, true) + " " + statement)) {
          while (rs.next()) json.append(rs.getString(1));
        }
        PlanModel model = new PlanModel(dataSource.getUniqueId(), console.getSearchPath(), analyse, getUnsupported());
        model.setRoot(parse(model, JsonParser.parseString(json.toString())));
        consumer.accept(model);
      }
    };
  }

  /** A number of the object, also one the server writes as text; null when there is none. */
  protected static @Nullable Number number(@Nullable JsonObject o, @NotNull String name) {
    JsonElement e = o == null ? null : o.get(name);
    if (e == null || !e.isJsonPrimitive()) return null;
    JsonPrimitive p = e.getAsJsonPrimitive();
    if (p.isNumber()) return p.getAsBigDecimal();
    try {
      return p.isString() ? new BigDecimal(p.getAsString()) : null;
    }
    catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * The texts of an operation's plain values, but those named in skip: [0] its parameters, "name: text" pairs separated by
   * semicolons (texts and lists); [1] its raw description, "name=value" lines (numbers and flags).
   */
  protected static String @NotNull [] describe(@NotNull JsonObject o, @NotNull Set<String> skip) {
    List<String> params = new ArrayList<>();
    StringBuilder raw = new StringBuilder();
    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
      if (skip.contains(e.getKey())) continue;
      JsonElement v = e.getValue();
      if (v.isJsonPrimitive()) {
        JsonPrimitive p = v.getAsJsonPrimitive();
        if (p.isString() && number(o, e.getKey()) == null) params.add(e.getKey() + ": " + p.getAsString());
        else raw.append(e.getKey()).append('=').append(p.getAsString()).append('\n');
      }
      else if (v.isJsonArray() && !v.getAsJsonArray().isEmpty() && isPlain(v.getAsJsonArray())) {
        List<String> items = new ArrayList<>();
        for (JsonElement item : v.getAsJsonArray()) items.add(item.getAsString());
        params.add(e.getKey() + ": " + String.join(", ", items));
      }
    }
    return new String[]{String.join("; ", params), raw.toString()};
  }

  private static boolean isPlain(@NotNull JsonArray array) {
    for (JsonElement e : array) {
      if (!e.isJsonPrimitive()) return false;
    }
    return true;
  }
}
