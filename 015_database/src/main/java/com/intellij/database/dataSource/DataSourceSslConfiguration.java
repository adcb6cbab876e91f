package com.intellij.database.dataSource;

import com.intellij.database.remote.jdbc.helpers.JdbcSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/** The SSL settings of a data source's connections: whether they use SSL, how strictly, and the certificate files. */
public final class DataSourceSslConfiguration {
  public boolean myEnabled;
  public @NotNull JdbcSettings.SslMode myMode;
  public @Nullable String myCaCertPath;
  public @Nullable String myClientCertPath;
  public @Nullable String myClientKeyPath;

  public DataSourceSslConfiguration(boolean enabled, @NotNull JdbcSettings.SslMode mode) {
    myEnabled = enabled;
    myMode = mode;
  }

  public @NotNull DataSourceSslConfiguration copy() {
    DataSourceSslConfiguration copy = new DataSourceSslConfiguration(myEnabled, myMode);
    copy.myCaCertPath = myCaCertPath;
    copy.myClientCertPath = myClientCertPath;
    copy.myClientKeyPath = myClientKeyPath;
    return copy;
  }

  public static boolean equal(@Nullable DataSourceSslConfiguration a, @Nullable DataSourceSslConfiguration b) {
    if (a == null || b == null) return a == b;
    return a.myEnabled == b.myEnabled && a.myMode == b.myMode && Objects.equals(a.myCaCertPath, b.myCaCertPath) &&
           Objects.equals(a.myClientCertPath, b.myClientCertPath) && Objects.equals(a.myClientKeyPath, b.myClientKeyPath);
  }
}
