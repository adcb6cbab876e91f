/*
 * Reports one ERROR problem when a LocalDataSource has an enabled SSH tunnel but no host and port
 * can be pulled from its URL with the driver's JDBC URL parsers. Unlike the other checks, the
 * problem carries this validator and a NewUrlTemplate built from the driver and URL. A data source
 * without a driver or URL is skipped.
 */
package com.intellij.database.dataSource.validation;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.DataSourceSshTunnelConfiguration;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.view.ui.ActualConfigInfoProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SshDataSourceValidator extends DatabaseConfigValidator<LocalDataSource> {
  @Override
  public Class<LocalDataSource> getTargetClass() {
    return LocalDataSource.class;
  }

  @Override
  public void collectProblems(@NotNull Project project,
                              @NotNull LocalDataSource target,
                              @NotNull Consumer<? super DataSourceProblem> problems,
                              @Nullable ActualConfigInfoProvider infoProvider) {
    DataSourceSshTunnelConfiguration ssh = DataSourceSshTunnelConfiguration.getEnabledSshConfiguration(target);
    DatabaseDriver driver = target.getDatabaseDriver();
    String url = target.getUrl();
    // The SSH settings are not checked when the driver is null or the URL is empty, even if a
    // tunnel is enabled.
    if (driver == null || StringUtil.isEmpty(url)) return;

    // A null ssh means no enabled tunnel configuration, and then the URL is not parsed at all.
    if (ssh != null && !isOk(driver, url)) {
      String message = DatabaseBundle.message(
        "notification.content.host.port.not.found.fix.url.or.href.action0.create.template");
      problems.consume(new DataSourceProblem(
        target, this, DataSourceProblem.Level.ERROR,
        new DataSourceProblem.HyperText(DatabaseBundle.message("notification.title.unable.to.apply.ssh.settings"), message, message,
                                        new DataSourceProblem.NewUrlTemplate(driver, url)
        ),
        null));
    }
  }

  /**
   * Returns true when the parsers pull at least one host and port pair out of the URL.
   */
  private static boolean isOk(@NotNull DatabaseDriver driver, @NotNull String url) {
    return !JdbcUrlParserUtil.extractHostsPorts(driver.getJDBCUrlParsers(), url, null).isEmpty();
  }
}
