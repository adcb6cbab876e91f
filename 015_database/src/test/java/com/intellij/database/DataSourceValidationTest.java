package com.intellij.database;

import com.intellij.database.dataSource.DataSourceSshTunnelConfiguration;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.dataSource.validation.DatabaseConfigValidator;
import com.intellij.database.dataSource.validation.SshDataSourceValidator;
import com.intellij.host.HostProject;
import com.intellij.idea.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The validators as the program registers them: an SSH tunnel needs the host and port of the data source's URL to lead to. */
class DataSourceValidationTest {
  @TempDir
  Path folder;
  @TempDir
  Path config;

  @Test
  void sshTunnelIsAProblemWhenTheUrlNamesNoHost() {
    System.setProperty("idea.config.path", config.toString());
    HostProject project = Main.start(folder);
    try {
      PrintStream out = new PrintStream(new ByteArrayOutputStream(), true);
      Main.execute(project, "datasource add jdbc:postgresql://127.0.0.1:5432/db u p withHost", out);
      Main.execute(project, "datasource add jdbc:postgresql:///db u p noHost", out);
      List<LocalDataSource> dataSources = DataSourceStorage.getProjectStorage(project).getDataSources();
      LocalDataSource withHost = dataSources.get(0), noHost = dataSources.get(1);
      assertTrue(DatabaseConfigValidator.getProblems(project, "noHost", noHost, null).isEmpty());

      for (LocalDataSource ds : dataSources) {
        DataSourceSshTunnelConfiguration ssh = new DataSourceSshTunnelConfiguration();
        ssh.myEnabled = true;
        ssh.myHost = "gateway";
        ds.setSshConfiguration(ssh);
      }
      assertTrue(DatabaseConfigValidator.getProblems(project, "withHost", withHost, null).isEmpty());
      Set<DataSourceProblem> problems = DatabaseConfigValidator.getProblems(project, "noHost", noHost, null);
      assertEquals(1, problems.size(), problems.toString());
      DataSourceProblem problem = problems.iterator().next();
      assertEquals(DataSourceProblem.Level.ERROR, problem.getLevel());
      assertInstanceOf(SshDataSourceValidator.class, problem.getId());
    }
    finally {
      project.close();
    }
  }

  /** The explorer's cache of a data source's problems keeps the last problems when a check fails, and checks again once invalidated. */
  @Test
  void problemsCacheChecksAgainAfterAFailedCheck() {
    var cache = new com.intellij.database.view.AsyncCachedValue<Set<String>>(Set.of());
    assertEquals(Set.of(), cache.getValue(() -> java.util.concurrent.CompletableFuture.failedFuture(new IllegalStateException("no driver"))));
    cache.invalidate();
    assertEquals(Set.of("ssh"), cache.getValue(() -> java.util.concurrent.CompletableFuture.completedFuture(Set.of("ssh"))));
  }
}
