package com.intellij.database.plan;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** A query plan as a tree of operations, with the measures the server reports for each. */
public class PlanModel {
  /** Measures a plan may lack: the view shows no column for them. */
  public enum Feature { NUM_ROWS, TOTAL_COST, STARTUP_COST }

  /** The kinds of operations; a kind may be a kind of a broader one. */
  public enum NodeType {
    STATEMENT(null), SELECT(STATEMENT), DATA(null), TEMPORARY(DATA), INDEX_SCAN(DATA), SET_OP(null), SUBQUERY(null),
    GROUP_BY(null), RECURSION(null), REUSE(null);

    private final @Nullable NodeType myParent;

    NodeType(@Nullable NodeType parent) {
      myParent = parent;
    }

    public boolean isKindOf(@NotNull NodeType type) {
      for (NodeType t = this; t != null; t = t.myParent) {
        if (t == type) return true;
      }
      return false;
    }
  }

  /** Something a hint offers to do on the data source (a link in the hint's text). */
  public interface Action {
    void perform(@NotNull DbDataSource dataSource);
  }

  /** Advice on an operation: text with $ACTIONn placeholders for its actions. */
  public static class Hint {
    private final String myText;
    private final Action[] myActions;

    public Hint(@NotNull @Nls String text, Action @NotNull ... actions) {
      myText = text;
      myActions = actions;
    }

    public @NotNull @Nls String getText() {
      return myText;
    }

    public Action @NotNull [] getActions() {
      return myActions;
    }
  }

  /** An operation of the plan with its measures (null where the server gave none). */
  public static class GenericNode {
    private final PlanModel myModel;
    private final NodeType myType;
    private final String myTitle;
    private final String myExtraInfo;
    private final String myRawDescription;
    private GenericNode[] myChildren = new GenericNode[0];
    private Hint[] myHints = new Hint[0];
    protected @Nullable Number planNumRows;
    protected @Nullable Number actualNumRows;
    protected @Nullable Number totalCost;
    protected @Nullable Number actualTotalTime;
    protected @Nullable Number startupCost;
    protected @Nullable Number actualStartupTime;

    public GenericNode(@NotNull PlanModel model, @NotNull NodeType type, @NotNull String title, @NotNull String extraInfo,
                       @NotNull String rawDescription) {
      myModel = model;
      myType = type;
      myTitle = title;
      myExtraInfo = extraInfo;
      myRawDescription = rawDescription;
    }

    public @NotNull PlanModel getModel() {
      return myModel;
    }

    public @NotNull NodeType getType() {
      return myType;
    }

    public @NotNull String getTitle() {
      return myTitle;
    }

    /** The title with the operation's parameters, as the tree shows it. */
    public @NotNull String getDisplayTitle() {
      return myExtraInfo.isEmpty() ? myTitle : myTitle + " " + myExtraInfo;
    }

    /** Parameters of the operation, "key: value" pairs separated by semicolons, or empty. */
    public @NotNull String getExtraInfo() {
      return myExtraInfo;
    }

    /** The server's own text of the operation, "name=value" lines, or empty. */
    public @NotNull String getRawDescription() {
      return myRawDescription;
    }

    public GenericNode @NotNull [] getChildren() {
      return myChildren;
    }

    public void setChildren(GenericNode @NotNull ... children) {
      myChildren = children;
    }

    public Hint @NotNull [] getHints() {
      return myHints;
    }

    public void setHints(Hint @NotNull ... hints) {
      myHints = hints;
    }

    public @Nullable Number getPlanNumRows() {
      return planNumRows;
    }

    public @Nullable Number getActualNumRows() {
      return actualNumRows;
    }

    public @Nullable Number getTotalCost() {
      return totalCost;
    }

    public @Nullable Number getActualTotalTime() {
      return actualTotalTime;
    }

    public @Nullable Number getStartupCost() {
      return startupCost;
    }

    public @Nullable Number getActualStartupTime() {
      return actualStartupTime;
    }
  }

  /** An operation that stands for another one of the plan (e.g. a reused result). */
  public static class RefNode extends GenericNode {
    private final GenericNode myRef;

    public RefNode(@NotNull PlanModel model, @NotNull NodeType type, @NotNull String title, @NotNull GenericNode ref) {
      super(model, type, title, "", "");
      myRef = ref;
    }

    public @NotNull GenericNode getRef() {
      return myRef;
    }
  }

  /** A subquery operation; a correlated one is run again for each outer row. */
  public static class SubQueryNode extends GenericNode {
    private final boolean myCorrelated;

    public SubQueryNode(@NotNull PlanModel model, @NotNull String title, boolean correlated) {
      super(model, NodeType.SUBQUERY, title, "", "");
      myCorrelated = correlated;
    }

    public boolean isCorrelated() {
      return myCorrelated;
    }
  }

  private final @Nullable String myDataSourceId;
  private final @Nullable SearchPath mySearchPath;
  private final boolean myActual;
  private final Set<Feature> myUnsupported;
  private GenericNode myRoot;

  public PlanModel(@Nullable String dataSourceId, @Nullable SearchPath searchPath, boolean actual, @NotNull Set<Feature> unsupported) {
    myDataSourceId = dataSourceId;
    mySearchPath = searchPath;
    myActual = actual;
    myUnsupported = unsupported;
  }

  public @Nullable String getDataSourceId() {
    return myDataSourceId;
  }

  /** The search path the statement ran with, for finding the tables the plan names. */
  public @Nullable SearchPath getSearchPath() {
    return mySearchPath;
  }

  public boolean isActual() {
    return myActual;
  }

  public @NotNull Set<Feature> getUnsupported() {
    return myUnsupported;
  }

  public @NotNull GenericNode getRoot() {
    return myRoot;
  }

  public void setRoot(@NotNull GenericNode root) {
    myRoot = root;
  }
}
