package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.EventDispatcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The known JDBC drivers: the predefined ones (PostgreSQL, MariaDB and H2's database files, whose libraries are on the program's class path)
 * and the ones the user makes.
 */
public class DatabaseDriverManager {
  private final List<DatabaseDriver> myDrivers = new CopyOnWriteArrayList<>();
  private final java.util.Map<String, DatabaseDriverImpl> myPredefinedStates = new java.util.HashMap<>();
  private final EventDispatcher<DatabaseDriverListener> myDispatcher = EventDispatcher.create(DatabaseDriverListener.class);

  public DatabaseDriverManager() {
    myDrivers.add(predefined("postgresql", "PostgreSQL", Dbms.POSTGRES, "PostgreSQL", "org.postgresql.Driver",
                             "jdbc:postgresql://[{host::localhost}[:{port::5432}]]/{database::postgres}[\\?<&,{:identifier}={:param}>]",
                             "org.postgresql:postgresql"));
    myDrivers.add(predefined("mariadb", "MariaDB", Dbms.MARIA, "MariaDB", "org.mariadb.jdbc.Driver",
                             "jdbc:mariadb://[{host::localhost}[:{port::3306}]][/{database}][\\?<&,{:identifier}={:param}>]",
                             "org.mariadb.jdbc:mariadb-java-client"));
    myDrivers.add(predefined("h2", "H2", Dbms.H2, "H2", "org.h2.Driver", "jdbc:h2:{file}", "com.h2database:h2"));
    for (DatabaseDriver driver : myDrivers) myPredefinedStates.put(driver.getId(), ((DatabaseDriverImpl)driver).copy(driver.getId(), true));
  }

  private static DatabaseDriverImpl predefined(String id, String name, Dbms dbms, String dialect, String driverClass, String template,
                                               String artifact) {
    DatabaseDriverImpl driver = new DatabaseDriverImpl(id, name, dbms, driverClass, List.of(template), true);
    driver.setSqlDialect(dialect);
    driver.getArtifacts().add(DatabaseDriverImpl.createArtifactRef(artifact, (String)null, "stable"));
    return driver;
  }

  public static @NotNull DatabaseDriverManager getInstance() {
    return ApplicationManager.getApplication().getService(DatabaseDriverManager.class);
  }

  public @NotNull List<DatabaseDriver> getDrivers() {
    return Collections.unmodifiableList(new ArrayList<>(myDrivers));
  }

  public @Nullable DatabaseDriver getDriver(@Nullable String id) {
    for (DatabaseDriver driver : myDrivers) {
      if (driver.getId().equals(id)) return driver;
    }
    return null;
  }

  /** The library a predefined driver comes with, or null. */
  public @Nullable String getPredefinedArtifact(@Nullable String driverId) {
    DatabaseDriver driver = getDriver(driverId);
    return driver == null || !driver.isPredefined() || driver.getArtifacts().isEmpty() ? null : driver.getArtifacts().get(0).getId();
  }

  /** A new user driver of the given name and class, with no URL templates: data sources of it are given a URL by hand. */
  public @NotNull DatabaseDriver createDriver(@NotNull String name, @Nullable String driverClass, @Nullable DatabaseDriver template) {
    String id = "user." + name;
    for (int i = 2; getDriver(id) != null; i++) id = "user." + name + "." + i;
    DatabaseDriverImpl driver = template instanceof DatabaseDriverImpl impl
                                ? impl.copy(id, false)
                                : new DatabaseDriverImpl(id, name, Dbms.UNKNOWN, driverClass, List.of(), false);
    driver.setName(name);
    driver.setDriverClass(driverClass);
    myDrivers.add(driver);
    return driver;
  }

  public void removeDriver(@NotNull DatabaseDriver driver) {
    myDrivers.remove(driver);
  }

  /** Whether the driver is a predefined one with the settings it comes with. */
  public boolean isInPredefinedState(@NotNull DatabaseDriver driver) {
    DatabaseDriverImpl predefined = myPredefinedStates.get(driver.getId());
    return predefined != null && driver instanceof DatabaseDriverImpl impl && impl.equalConfiguration(predefined);
  }

  /** Gives a predefined driver (or a working copy of one) back the settings it comes with. */
  public void resetToPredefined(@NotNull DatabaseDriverImpl driver) {
    DatabaseDriverImpl predefined = myPredefinedStates.get(driver.getId());
    if (predefined != null) driver.setConfiguration(predefined);
  }

  /** Tells the listeners that the driver's settings changed. */
  public void updateDriver(@NotNull DatabaseDriver driver) {
    if (myDrivers.contains(driver)) myDispatcher.getMulticaster().driverUpdated(driver);
  }

  public void addDriverListener(@NotNull DatabaseDriverListener listener, @NotNull Disposable parent) {
    myDispatcher.addListener(listener, parent);
  }
}
