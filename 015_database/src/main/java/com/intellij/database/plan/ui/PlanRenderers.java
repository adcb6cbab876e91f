/*
 * Renders execution-plan nodes in a Swing tree. Each row shows an icon and a title, and when the
 * node has hints it also shows a warning icon that opens a balloon listing those hints. The
 * renderer stores the node it last rendered in myCurrent. The click listener on the warning label
 * reads that node, resolves its data source from the plan's data source id, and shows the balloon
 * built by createHintsBalloon. Links in that balloon run the matching hint actions against the
 * data source. getIcon picks the row icon by testing the node type against a fixed sequence of
 * kinds.
 */
package com.intellij.database.plan.ui;

import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBBox;
import com.intellij.util.IconUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.UIUtil;

import icons.DatabaseIcons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.TreeCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlanRenderers {
  /**
   * Builds one HTML text from all hints, with newlines inside each hint turned into HTML line
   * breaks. DataSourceProblem.formatText adds every hint's actions to one shared list, and a
   * clicked link's description is later resolved against that list.
   */
  @NotNull
  public static Balloon createHintsBalloon(PlanModel.Hint[] hints, DbDataSource dataSource) {
    @NlsSafe StringBuilder text = new StringBuilder();
    List<PlanModel.Action> actions = new ArrayList<>();
    for (int i = 0, count = hints.length; i < count; i++) {
      PlanModel.Hint hint = hints[i];
      // A horizontal rule goes before every hint except the first, so an empty array yields an
      // empty text with no separators.
      if (i != 0) {
        text.append("\n<hr>\n");
      }
      DataSourceProblem.formatText(text, actions, hint.getText().replace("\n", "<br>"), hint.getActions());
    }
    Balloon balloon = JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(text.toString(), MessageType.WARNING, ev -> {
      // Only clicks (ACTIVATED) run actions; link hover enter and exit events are ignored.
      if (ev.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
      PlanModel.Action action = DataSourceProblem.extractAction(ev.getDescription(), actions);
      // A link description that matches none of the collected actions does nothing.
      if (action != null) action.perform(dataSource);
    }).createBalloon();
    return balloon;
  }

  /**
   * The first kind that matches wins, so a type that is a kind of more than one listed type gets
   * the icon of the earliest check. Returns null when no check matches.
   */
  @Nullable
  public static Icon getIcon(PlanModel.GenericNode custom) {
    PlanModel.NodeType type = custom.getType();
    if (type.isKindOf(PlanModel.NodeType.SET_OP)) return AllIcons.Toolbar.Filterdups;
    if (type.isKindOf(PlanModel.NodeType.TEMPORARY)) return DatabaseIcons.Table;
    // The cast requires every node whose type is a kind of SUBQUERY to be a SubQueryNode.
    // Correlated subqueries get the refresh icon, others the rollback icon.
    if (type.isKindOf(PlanModel.NodeType.SUBQUERY)) return ((PlanModel.SubQueryNode)custom).isCorrelated() ? AllIcons.Actions.Refresh : AllIcons.Actions.Rollback;
    if (type.isKindOf(PlanModel.NodeType.SELECT)) return DatabaseIcons.SqlSelectStatement;
    if (type.isKindOf(PlanModel.NodeType.STATEMENT)) return DatabaseIcons.SqlDmlStatement;
    if (type.isKindOf(PlanModel.NodeType.INDEX_SCAN)) return DatabaseIcons.GoldKey;
    if (type.isKindOf(PlanModel.NodeType.DATA)) return DatabaseIcons.Table;
    if (type.isKindOf(PlanModel.NodeType.GROUP_BY)) return DatabaseIcons.SqlGroupByType;
    if (type.isKindOf(PlanModel.NodeType.RECURSION)) return AllIcons.Gutter.RecursiveMethod;
    if (type.isKindOf(PlanModel.NodeType.REUSE)) return AllIcons.Ide.Link;
    return null;
  }

  /**
   * One instance is reused for every row; each render call resets both labels and myCurrent from
   * the row's value.
   */
  public static class ActionRenderer extends JBBox implements TreeCellRenderer {
    private final Icon myIcon = AllIcons.General.Warning;
    /**
     * Brightened copy shown while the pointer is over the hint label, as decided in
     * paintComponent.
     */
    private final Icon myBrighterIcon = IconUtil.brighter(myIcon, 6);
    private final JLabel myLabel = new JLabel();
    private final JLabel myHintLabel = new JLabel(myBrighterIcon);
    /**
     * Set on each render and read by the click handler. It is null when the rendered value is not
     * a PlanTreeNode, and then clicks are ignored.
     */
    private PlanModel.GenericNode myCurrent = null;

    public ActionRenderer(Project project) {
      super(BoxLayout.X_AXIS);
      add(myLabel);
      add(Box.createHorizontalStrut(10));
      add(myHintLabel);
      myHintLabel.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (myCurrent == null) return;
          PlanModel plan = myCurrent.getModel();
          // If the plan, its data source id or the matching data source is missing, the click
          // shows nothing.
          String dsId = plan == null ? null : plan.getDataSourceId();
          DbDataSource dataSource = dsId == null ? null : DbPsiFacade.getInstance(project).findDataSource(dsId);
          if (dataSource == null) return;
          // Computes the label's bottom-right corner on screen: screen click position minus the
          // click's offset in the label gives the label's top-left, then width and height are
          // added. Example: a click at screen (500,300) that lands at (4,5) in a 16x16 label gives
          // (512,311).
          Point point = new Point(e.getXOnScreen() - e.getX() + myHintLabel.getWidth(),
                                  e.getYOnScreen() - e.getY() + myHintLabel.getHeight());
          PlanModel.Hint[] hints = myCurrent.getHints();
          createHintsBalloon(hints, dataSource).show(new RelativePoint(point), Balloon.Position.below);
        }
      });
    }

    @Override
    public Component getTreeCellRendererComponent(
      JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      PlanTreeNode node = ObjectUtils.tryCast(value, PlanTreeNode.class);
      myLabel.setForeground(UIUtil.getListForeground(selected, hasFocus));
      myCurrent = node == null ? null : node.getNode();
      if (myCurrent == null) {
        myLabel.setIcon(null);
        myLabel.setText(null);
      }
      else {
        myLabel.setIcon(PlanRenderers.getIcon(myCurrent));
        myLabel.setText(myCurrent.getDisplayTitle());
      }
      // The hint label is visible only for a node with at least one hint.
      myHintLabel.setVisible(myCurrent != null && myCurrent.getHints().length != 0);
      return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
      // The hover icon is chosen at paint time by converting the global pointer location into this
      // component's coordinates and testing it against the label bounds. If no pointer info is
      // available, the plain icon is used.
      if (myHintLabel.isVisible()) {
        PointerInfo info = MouseInfo.getPointerInfo();
        Point pt = info == null ? null : info.getLocation();
        boolean hovered = false;
        if (pt != null) {
          SwingUtilities.convertPointFromScreen(pt, this);
          hovered = myHintLabel.getBounds().contains(pt);
        }
        myHintLabel.setIcon(hovered ? myBrighterIcon : myIcon);
      }
      super.paintComponent(g);
    }
  }
}
