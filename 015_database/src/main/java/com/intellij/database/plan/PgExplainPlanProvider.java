package com.intellij.database.plan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** PostgreSQL's plans: {@code EXPLAIN (FORMAT JSON)} (9.0 and later) for the tree, {@code EXPLAIN} for the raw rows; ANALYZE runs it. */
public final class PgExplainPlanProvider extends ExplainPlanProvider {
  /** The values of a plan node that are its kind, its children or its measures, not its parameters. */
  private static final Set<String> MEASURES = Set.of("Node Type", "Plans", "Plan Rows", "Actual Rows", "Total Cost", "Actual Total Time",
                                                      "Startup Cost", "Actual Startup Time");

  @Override
  public boolean isSupported(@NotNull Version version, boolean analyse) {
    return !version.less(Version.of(9, 0));
  }

  @Override
  public boolean isRawSupported(@NotNull Version version, boolean analyse) {
    return true;
  }

  @Override
  protected @NotNull String explainKeywords(boolean analyse, boolean json) {
    if (json) return analyse ? "EXPLAIN (ANALYZE, FORMAT JSON)" : "EXPLAIN (FORMAT JSON)";
    return analyse ? "EXPLAIN ANALYZE" : "EXPLAIN";
  }

  /** The JSON is an array of one object: the plan's top node under "Plan", and the planning and execution times beside it. */
  @Override
  protected @NotNull PlanModel.GenericNode parse(@NotNull PlanModel model, @NotNull JsonElement json) {
    JsonObject top = json.getAsJsonArray().get(0).getAsJsonObject();
    String[] texts = describe(top, Set.of("Plan"));
    PlanModel.GenericNode root = new PlanModel.GenericNode(model, PlanModel.NodeType.STATEMENT, "Statement", texts[0], texts[1]);
    root.setChildren(node(model, top.getAsJsonObject("Plan")));
    return root;
  }

  private static @NotNull PlanModel.GenericNode node(@NotNull PlanModel model, @NotNull JsonObject plan) {
    String type = plan.get("Node Type").getAsString();
    String[] texts = describe(plan, MEASURES);
    PlanModel.GenericNode node = new PlanModel.GenericNode(model, nodeType(type), type, texts[0], texts[1]);
    node.planNumRows = number(plan, "Plan Rows");
    node.actualNumRows = number(plan, "Actual Rows");
    node.totalCost = number(plan, "Total Cost");
    node.actualTotalTime = number(plan, "Actual Total Time");
    node.startupCost = number(plan, "Startup Cost");
    node.actualStartupTime = number(plan, "Actual Startup Time");
    List<PlanModel.GenericNode> children = new ArrayList<>();
    if (plan.has("Plans")) {
      for (JsonElement child : plan.getAsJsonArray("Plans")) children.add(node(model, child.getAsJsonObject()));
    }
    node.setChildren(children.toArray(new PlanModel.GenericNode[0]));
    return node;
  }

  private static @NotNull PlanModel.NodeType nodeType(@NotNull String type) {
    if (type.contains("Index")) return PlanModel.NodeType.INDEX_SCAN;
    if (type.endsWith("Scan")) return PlanModel.NodeType.DATA;
    if (type.equals("Aggregate") || type.equals("Group") || type.equals("WindowAgg")) return PlanModel.NodeType.GROUP_BY;
    if (type.equals("Append") || type.equals("Merge Append") || type.equals("SetOp")) return PlanModel.NodeType.SET_OP;
    if (type.equals("Recursive Union")) return PlanModel.NodeType.RECURSION;
    if (type.equals("Materialize") || type.equals("Hash") || type.endsWith("Sort")) return PlanModel.NodeType.TEMPORARY;
    if (type.equals("ModifyTable")) return PlanModel.NodeType.STATEMENT;
    return PlanModel.NodeType.SELECT;
  }
}
