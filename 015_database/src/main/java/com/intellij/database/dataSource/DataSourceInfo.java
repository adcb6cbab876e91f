package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/** What the last connection of a data source told of its server and driver (or what the user set by hand). */
public final class DataSourceInfo {
  private @NotNull Dbms myDbms = Dbms.UNKNOWN;
  private @NotNull Version myExactVersion = Version.ZERO;
  private @Nullable String myDriverVersion;
  private @Nullable String myProductName;

  /** The database system the server said it is ({@link Dbms#UNKNOWN} before the first connection). */
  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public void setDbms(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  /** The server's version ({@link Version#ZERO}: unknown). */
  public @NotNull Version getExactVersion() {
    return myExactVersion;
  }

  public void setDatabaseVersion(@NotNull Version version) {
    myExactVersion = version;
  }

  /** The server's product name as it tells it ("PostgreSQL", "MariaDB"), or null. */
  public @Nullable String getProductName() {
    return myProductName;
  }

  public void setProductName(@Nullable String productName) {
    myProductName = productName;
  }

  public @NotNull DatabaseVersion getDatabaseVersion() {
    return new DatabaseVersion(myProductName, myExactVersion);
  }

  /** The driver's name and version, as one text. */
  public @Nullable String getDriverVersion() {
    return myDriverVersion;
  }

  public void setDriverVersion(@Nullable String driverVersion) {
    myDriverVersion = driverVersion;
  }

  public @NotNull DataSourceInfo copy() {
    DataSourceInfo copy = new DataSourceInfo();
    copy.copyFrom(this);
    return copy;
  }

  public void copyFrom(@NotNull DataSourceInfo o) {
    myDbms = o.myDbms;
    myExactVersion = o.myExactVersion;
    myDriverVersion = o.myDriverVersion;
    myProductName = o.myProductName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DataSourceInfo i && myDbms == i.myDbms && myExactVersion.equals(i.myExactVersion) &&
           Objects.equals(myDriverVersion, i.myDriverVersion) && Objects.equals(myProductName, i.myProductName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myDbms, myExactVersion, myDriverVersion);
  }

  /** The server's product and version. */
  public record DatabaseVersion(@Nullable String name, @NotNull Version version) {
    public @Nullable String getName() {
      return name;
    }
  }
}
