package com.intellij.database.dataSource;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.url.template.MutableParametersHolder;
import com.intellij.database.dataSource.url.template.ParametersHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a connection authenticates (user and password, ...): the values it asks for, kept by the data source and its credentials.
 * Providers are registered as {@code com.intellij.database.connectionAuthProvider}; a data source names its provider by id.
 */
public interface DatabaseAuthProvider {
  ExtensionPointName<DatabaseAuthProvider> EP_NAME = ExtensionPointName.create("com.intellij.database.connectionAuthProvider");

  @NotNull String getId();

  @Nls @NotNull String getDisplayName();

  boolean isApplicable(@NotNull LocalDataSource dataSource);

  /** The values the provider asks for; the auth panel builds its fields from them. */
  default @NotNull List<DatabaseAuthProviderParam<?>> getAuthParams(@NotNull DatabaseConnectionPoint point) {
    return List.of();
  }

  /** A widget of the provider's own, or null for one built from {@link #getAuthParams}. */
  default @Nullable AuthWidget createWidget(@Nullable Project project, @NotNull DatabaseCredentials credentials, @NotNull DatabaseConnectionConfig config) {
    return null;
  }

  /** Keeps the password the server has just been given for the connection's data source, for the connections made from now on. */
  default void setNewPassword(@NotNull DatabaseConnectionInterceptor.ProtoConnection proto, @NotNull String password) {
    DatabaseCredentials.getInstance().storePassword(proto.getConnectionPoint(), new com.intellij.credentialStore.OneTimeString(password));
  }

  static @Nullable DatabaseAuthProvider get(@Nullable String id) {
    return id == null ? null : ContainerUtil.find(EP_NAME.getExtensionList(), p -> id.equals(p.getId()));
  }

  /** The provider the point names, or the default one of its data source. */
  static @NotNull DatabaseAuthProvider get(@NotNull DatabaseConnectionPoint point) {
    return Objects.requireNonNullElseGet(get(point.getAuthProviderId()), () -> getDefault(point.getDataSource()));
  }

  static @NotNull DatabaseAuthProvider getDefault(@NotNull LocalDataSource dataSource) {
    return Objects.requireNonNull(get(DatabaseCredentialsAuthProvider.USER_PASS_ID));
  }

  static @NotNull List<DatabaseAuthProvider> getApplicable(@NotNull LocalDataSource dataSource) {
    return ContainerUtil.filter(EP_NAME.getExtensionList(), p -> p.isApplicable(dataSource));
  }

  /**
   * The values of the provider's parameters at the point, by name (secrets only when credentials are given), or null when none is set.
   * Two configurations authenticate alike when these are equal.
   */
  static @Nullable Object loadAuthConfig(@NotNull DatabaseAuthProvider provider,
                                         @NotNull DatabaseConnectionPoint point,
                                         @Nullable DatabaseCredentials credentials,
                                         boolean silent) {
    Map<String, Object> values = new LinkedHashMap<>();
    for (DatabaseAuthProviderParam<?> param : provider.getAuthParams(point)) {
      Object value = param.load(point, credentials);
      if (value != null) values.put(param.name, value);
    }
    return values.isEmpty() ? null : values;
  }

  /** Saves values that {@link #loadAuthConfig} gave to the config and the credentials. */
  @SuppressWarnings("unchecked")
  static void saveAuthConfig(@NotNull DatabaseAuthProvider provider,
                             @NotNull DatabaseConnectionConfig config,
                             @Nullable DatabaseCredentials credentials,
                             @Nullable Object authConfig,
                             boolean silent) {
    Map<String, Object> values = authConfig instanceof Map ? (Map<String, Object>)authConfig : Map.of();
    config.setAuthProviderId(provider.getId());
    for (DatabaseAuthProviderParam<?> param : provider.getAuthParams(config)) {
      ((DatabaseAuthProviderParam<Object>)param).save(values.get(param.name), config, credentials);
    }
  }

  /** Copies the authentication of one data source, with its SSL passphrase, to another. */
  static void copyAllCredentials(@NotNull LocalDataSource from, @NotNull DatabaseCredentials fromCredentials,
                                 @NotNull LocalDataSource to, @NotNull DatabaseCredentials toCredentials) {
    DatabaseAuthProvider provider = get(from);
    saveAuthConfig(provider, to, toCredentials, loadAuthConfig(provider, from, fromCredentials, true), true);
    toCredentials.setSslPassphrase(to, fromCredentials.getSslPassphrase(from));
  }

  /** The fields of a provider in the data source editor. */
  interface AuthWidget {
    void onChanged(@NotNull Runnable runnable);

    void save(@NotNull DatabaseConnectionConfig config, boolean copyCredentials);

    void reset(@NotNull DatabaseConnectionPoint point, boolean resetCredentials);

    boolean isPasswordChanged();

    void hidePassword();

    void reloadCredentials();

    void forceSave();

    @NotNull JComponent getComponent();

    @Nullable JComponent getPreferredFocusedComponent();

    void updateFromUrl(@NotNull ParametersHolder holder);

    void updateUrl(@NotNull MutableParametersHolder model);
  }
}
