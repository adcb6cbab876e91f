package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A session template of a data source: another way to connect to it (another user, database or start script). What the
 * template does not override is the data source's.
 */
public final class DataSourceSessionTemplate implements DatabaseConnectionConfig {
  private final LocalDataSource myDataSource;
  private final String myTemplateId;
  private @Nullable String myTemplateName;
  private @Nullable String myAuthProviderIdOverride;
  private @Nullable Boolean myReadonlyOverride;
  private @Nullable String myInitScript;
  private final Map<String, String> myAdditionalProperties = new LinkedHashMap<>();
  private final ConfigUrlOverrider myUrlOverrider;

  public DataSourceSessionTemplate(@NotNull LocalDataSource dataSource) {
    this(dataSource, UUID.randomUUID().toString());
  }

  public DataSourceSessionTemplate(@NotNull LocalDataSource dataSource, @NotNull String templateId) {
    myDataSource = dataSource;
    myTemplateId = templateId;
    myUrlOverrider = new ConfigUrlOverrider(dataSource);
  }

  @Override
  public @NotNull LocalDataSource getDataSource() {
    return myDataSource;
  }

  public @NotNull String getTemplateId() {
    return myTemplateId;
  }

  public @Nullable String getTemplateName() {
    return myTemplateName;
  }

  public void setTemplateName(@Nullable String name) {
    myTemplateName = name;
  }

  @Override
  public @NotNull String getName() {
    return myDataSource.getName() + (myTemplateName == null ? "" : " [" + myTemplateName + "]");
  }

  public @NotNull ConfigUrlOverrider getUrlOverrider() {
    return myUrlOverrider;
  }

  @Override
  public @Nullable String getUrl() {
    return myUrlOverrider.getUrl();
  }

  @Override
  public void setUrl(@Nullable String url) {
    myDataSource.setUrl(url);
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myDataSource.getDbms();
  }

  @Override
  public @Nullable DatabaseDriver getDatabaseDriver() {
    return myDataSource.getDatabaseDriver();
  }

  public @Nullable String getAuthProviderIdOverride() {
    return myAuthProviderIdOverride;
  }

  public void setAuthProviderIdOverride(@Nullable String id) {
    myAuthProviderIdOverride = id;
  }

  @Override
  public @Nullable String getAuthProviderId() {
    return myAuthProviderIdOverride != null ? myAuthProviderIdOverride : myDataSource.getAuthProviderId();
  }

  @Override
  public void setAuthProviderId(@Nullable String id) {
    myAuthProviderIdOverride = id;
  }

  public @Nullable Boolean getReadonlyOverride() {
    return myReadonlyOverride;
  }

  public void setReadonlyOverride(@Nullable Boolean readonly) {
    myReadonlyOverride = readonly;
  }

  public boolean isReadOnly() {
    return myReadonlyOverride != null ? myReadonlyOverride : myDataSource.isReadOnly();
  }

  /** The start script of the template's sessions: its own, else the data source's. */
  public @Nullable String getInitScript() {
    return myInitScript != null ? myInitScript : myDataSource.getInitScript();
  }

  public void setInitScript(@Nullable String script) {
    myInitScript = script;
  }

  /** The template's own properties (the user of its connections and the like). */
  public @NotNull Set<String> getAdditionalPropertiesNames() {
    return Set.copyOf(myAdditionalProperties.keySet());
  }

  @Override
  public @Nullable String getAdditionalProperty(@NotNull String name) {
    String own = myAdditionalProperties.get(name);
    return own != null ? own : myDataSource.getAdditionalProperty(name);
  }

  @Override
  public void setAdditionalProperty(@Nullable String name, @Nullable String value) {
    if (name == null) return;
    if (value == null) myAdditionalProperties.remove(name);
    else myAdditionalProperties.put(name, value);
  }

  @Override
  public @NotNull Map<String, String> getDriverProperties() {
    return myDataSource.getDriverProperties();
  }

  @Override
  public @NotNull String toDataSourceId() {
    return myDataSource.getUniqueId() + "/" + myTemplateId;
  }

  /** The same template for another data source (a copy of its data source). */
  public @NotNull DataSourceSessionTemplate copyTo(@NotNull LocalDataSource dataSource) {
    DataSourceSessionTemplate copy = new DataSourceSessionTemplate(dataSource, myTemplateId);
    copy.myTemplateName = myTemplateName;
    copy.myAuthProviderIdOverride = myAuthProviderIdOverride;
    copy.myReadonlyOverride = myReadonlyOverride;
    copy.myInitScript = myInitScript;
    copy.myAdditionalProperties.putAll(myAdditionalProperties);
    copy.myUrlOverrider.copyFrom(myUrlOverrider);
    return copy;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DataSourceSessionTemplate t && myTemplateId.equals(t.myTemplateId) &&
           Objects.equals(myTemplateName, t.myTemplateName) && Objects.equals(myAuthProviderIdOverride, t.myAuthProviderIdOverride) &&
           Objects.equals(myReadonlyOverride, t.myReadonlyOverride) && Objects.equals(myInitScript, t.myInitScript) &&
           myAdditionalProperties.equals(t.myAdditionalProperties) && myUrlOverrider.equals(t.myUrlOverrider);
  }

  @Override
  public int hashCode() {
    return myTemplateId.hashCode();
  }
}
