package com.intellij.database.plan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MySQL's plans: {@code EXPLAIN FORMAT=JSON} for the tree, {@code EXPLAIN} for the raw rows ({@code EXPLAIN ANALYZE}, 8.0.18 and
 * later, runs it; its output is no JSON). The JSON nests the operations as objects named by their kind (query_block, table,
 * ordering_operation...), lists of them under nested_loop and the like.
 */
public class MysqlExplainPlanProvider extends ExplainPlanProvider {
  /** Objects that hold measures of the operation they are in, not operations. */
  private static final Set<String> MEASURE_OBJECTS = Set.of("cost_info", "r_engine_stats", "query_optimization");

  @Override
  public boolean isSupported(@NotNull Version version, boolean analyse) {
    return !analyse;
  }

  @Override
  public boolean isRawSupported(@NotNull Version version, boolean analyse) {
    return !analyse || !version.less(Version.of(8, 0, 18));
  }

  @Override
  protected @NotNull String explainKeywords(boolean analyse, boolean json) {
    return json ? "EXPLAIN FORMAT=JSON" : analyse ? "EXPLAIN ANALYZE" : "EXPLAIN";
  }

  @Override
  protected @NotNull Set<PlanModel.Feature> getUnsupported() {
    return EnumSet.of(PlanModel.Feature.STARTUP_COST);
  }

  @Override
  protected @NotNull PlanModel.GenericNode parse(@NotNull PlanModel model, @NotNull JsonElement json) {
    return node(model, "Statement", json.getAsJsonObject());
  }

  private static @NotNull PlanModel.GenericNode node(@NotNull PlanModel model, @NotNull String kind, @NotNull JsonObject o) {
    List<PlanModel.GenericNode> children = new ArrayList<>();
    StringBuilder measures = new StringBuilder();
    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
      JsonElement v = e.getValue();
      if (v.isJsonObject() && MEASURE_OBJECTS.contains(e.getKey())) {
        measures.append(describe(v.getAsJsonObject(), Set.of())[1]);
      }
      else if (v.isJsonObject()) {
        children.add(node(model, e.getKey(), v.getAsJsonObject()));
      }
      else if (v.isJsonArray()) {
        for (JsonElement item : v.getAsJsonArray()) {
          if (!item.isJsonObject()) continue;
          JsonObject element = item.getAsJsonObject();
          // An element of one operation stands for it (nested_loop: [{"table": {...}}]).
          Map.Entry<String, JsonElement> only = element.size() == 1 ? element.entrySet().iterator().next() : null;
          children.add(only != null && only.getValue().isJsonObject()
                       ? node(model, only.getKey(), only.getValue().getAsJsonObject())
                       : node(model, e.getKey(), element));
        }
      }
    }
    String[] texts = describe(o, Set.of());
    PlanModel.NodeType type = nodeType(kind, o);
    PlanModel.GenericNode node = type == PlanModel.NodeType.SUBQUERY
                                 ? new PlanModel.SubQueryNode(model, kind, isTrue(o, "dependent") || isFalse(o, "cacheable"))
                                 : new PlanModel.GenericNode(model, type, kind, texts[0], texts[1] + measures);
    JsonObject cost = o.getAsJsonObject("cost_info");
    node.planNumRows = first(number(o, "rows"), number(o, "rows_produced_per_join"));
    node.actualNumRows = number(o, "r_rows");
    node.totalCost = first(number(o, "cost"), first(number(cost, "query_cost"), number(cost, "prefix_cost")));
    node.actualTotalTime = first(number(o, "r_total_time_ms"), number(o, "r_table_time_ms"));
    node.setChildren(children.toArray(new PlanModel.GenericNode[0]));
    return node;
  }

  private static @NotNull PlanModel.NodeType nodeType(@NotNull String kind, @NotNull JsonObject o) {
    if (kind.equals("table")) return o.has("key") ? PlanModel.NodeType.INDEX_SCAN : PlanModel.NodeType.DATA;
    if (kind.contains("subquer")) return PlanModel.NodeType.SUBQUERY;
    if (kind.startsWith("union") || kind.equals("query_specifications")) return PlanModel.NodeType.SET_OP;
    if (kind.startsWith("grouping") || kind.startsWith("duplicates")) return PlanModel.NodeType.GROUP_BY;
    if (kind.startsWith("ordering") || kind.contains("filesort") || kind.contains("temporary")) return PlanModel.NodeType.TEMPORARY;
    if (kind.equals("Statement")) return PlanModel.NodeType.STATEMENT;
    return PlanModel.NodeType.SELECT;
  }

  private static @Nullable Number first(@Nullable Number a, @Nullable Number b) {
    return a != null ? a : b;
  }

  private static boolean isTrue(@NotNull JsonObject o, @NotNull String name) {
    return o.has(name) && o.get(name).isJsonPrimitive() && o.get(name).getAsString().equals("true");
  }

  private static boolean isFalse(@NotNull JsonObject o, @NotNull String name) {
    return o.has(name) && o.get(name).isJsonPrimitive() && o.get(name).getAsString().equals("false");
  }

  /** MariaDB's plans: also {@code ANALYZE FORMAT=JSON} for the tree with the actual rows and times, {@code ANALYZE} for the raw rows. */
  public static final class Maria extends MysqlExplainPlanProvider {
    @Override
    public boolean isSupported(@NotNull Version version, boolean analyse) {
      return true;
    }

    @Override
    public boolean isRawSupported(@NotNull Version version, boolean analyse) {
      return true;
    }

    @Override
    protected @NotNull String explainKeywords(boolean analyse, boolean json) {
      return (analyse ? "ANALYZE" : "EXPLAIN") + (json ? " FORMAT=JSON" : "");
    }
  }
}
