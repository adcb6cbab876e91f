package com.intellij.database.plan;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The result of an explain of a statement: its plan tree (if the server gave one) and whether a raw grid of it was shown. */
public class ExplainPlanModel {
  private final String myStatement;
  private final boolean myActual;
  private final @Nullable PlanModel myTree;
  private final boolean myRawGrid;

  public ExplainPlanModel(@NotNull String statement, boolean actual, @Nullable PlanModel tree, boolean rawGrid) {
    myStatement = statement;
    myActual = actual;
    myTree = tree;
    myRawGrid = rawGrid;
  }

  public @NotNull String getStatement() {
    return myStatement;
  }

  /** Whether the statement was run (actual rows and times), not only planned. */
  public boolean isActual() {
    return myActual;
  }

  public @Nullable PlanModel getTree() {
    return myTree;
  }

  public boolean hasRawGrid() {
    return myRawGrid;
  }
}
