package com.intellij.database.console;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbDataSourceImpl;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** The panel of a data source in the Services view: its actions above what it is (DBMS, URL, user, server version). */
final class DataSourceInfoTool {
  private final JPanel myComponent = new JPanel(new BorderLayout());

  DataSourceInfoTool(@NotNull DbDataSourceImpl dataSource, @NotNull ActionGroup actions) {
    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("DatabaseServiceViewDataSource", actions, true);
    toolbar.setTargetComponent(myComponent);
    myComponent.add(toolbar.getComponent(), BorderLayout.NORTH);
    StringBuilder html = new StringBuilder("<html><b>").append(StringUtil.escapeXmlEntities(dataSource.getName())).append("</b><br>");
    html.append(dataSource.getDbms().getDisplayName());
    if (dataSource.getDelegate() instanceof LocalDataSource lds) {
      if (lds.getUrl() != null) html.append("<br>").append(StringUtil.escapeXmlEntities(lds.getUrl()));
      if (lds.getUsername() != null && !lds.getUsername().isEmpty()) html.append("<br>").append(StringUtil.escapeXmlEntities(lds.getUsername()));
    }
    if (!dataSource.getVersion().toString().isEmpty()) html.append("<br>").append(dataSource.getVersion());
    myComponent.add(new JLabel(html.append("</html>").toString()), BorderLayout.CENTER);
  }

  @NotNull JComponent getComponent() {
    return myComponent;
  }
}
