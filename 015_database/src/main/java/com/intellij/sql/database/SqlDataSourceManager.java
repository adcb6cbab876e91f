// Stand-in for the SQL language plugin: the manager of a project's DDL data sources (SqlDataSource), kept while the project is open
// (no storage); its action "DDL Data Source" makes one, which the Data Sources and Drivers dialog edits on its page (SqlDataSourceConfigurable).
package com.intellij.sql.database;

import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DataSourceManagerUi;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class SqlDataSourceManager extends DataSourceManager<SqlDataSource> implements DataSourceManagerUi<SqlDataSource> {
  private final Project myProject;
  private final List<SqlDataSource> myDataSources = new CopyOnWriteArrayList<>();

  public SqlDataSourceManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull SqlDataSourceManager getInstance(@NotNull Project project) {
    return project.getService(SqlDataSourceManager.class);
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull Class<SqlDataSource> getDataSourceClass() {
    return SqlDataSource.class;
  }

  @Override
  public @NotNull List<SqlDataSource> getDataSources() {
    return List.copyOf(myDataSources);
  }

  @Override
  public void addDataSource(@NotNull SqlDataSource dataSource) {
    dataSource.setProject(myProject);
    myDataSources.add(dataSource);
    myProject.getMessageBus().syncPublisher(TOPIC).dataSourceAdded(this, dataSource);
  }

  @Override
  public void removeDataSource(@NotNull SqlDataSource dataSource) {
    if (myDataSources.remove(dataSource)) myProject.getMessageBus().syncPublisher(TOPIC).dataSourceRemoved(this, dataSource);
  }

  @Override
  public @NotNull SqlDataSource createEmpty() {
    SqlDataSource dataSource = new SqlDataSource();
    dataSource.setProject(myProject);
    return dataSource;
  }

  @Override
  public @NotNull SqlDataSource copyDataSource(@NotNull String newName, @NotNull SqlDataSource dataSource) {
    SqlDataSource copy = createEmpty();
    copy.setName(newName);
    copy.setUrls(dataSource.getUrls());
    copy.setDefinedDbms(dataSource.getDefinedDbms());
    copy.setOutputPath(dataSource.getOutputPath());
    copy.setOutputLayout(dataSource.getOutputLayout());
    copy.setScriptOptions(dataSource.getScriptOptions());
    copy.setCodeStyleName(dataSource.getCodeStyleName());
    return copy;
  }

  @Override
  public void setGroupName(@NotNull SqlDataSource dataSource, @Nullable String groupName) {
    dataSource.setGroupName(groupName);
    myProject.getMessageBus().syncPublisher(TOPIC).dataSourceChanged(this, dataSource);
  }

  /** "DDL Data Source": a new DDL data source (of no files yet) for the consumer, which shows it on its page. */
  @Override
  public @Nullable AnAction getCreateDataSourceAction(@NotNull Consumer<? super SqlDataSource> consumer) {
    return new DumbAwareAction("DDL Data Source") {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        SqlDataSource dataSource = createEmpty();
        dataSource.setName("DDL Data Source");
        consumer.consume(dataSource);
      }
    };
  }

  /** After the static entries of the Add menu, as the manager's action is not the data sources' own. */
  @Override
  public @NotNull ActionPosition getActionPreferedPosition() {
    return ActionPosition.TAIL;
  }

  @Override
  public @NotNull Configurable createDataSourceEditor(@NotNull SqlDataSource dataSource) {
    return new SqlDataSourceConfigurable(this, dataSource, myProject);
  }
}
