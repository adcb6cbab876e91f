package com.intellij.database.dataSource.url;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.DataSourceFacade;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The shared values of a URL editor's group, with what the fields need of the data source page they are on. */
public class DataInterchange extends DataInterchangeCore {
  /** The user did something on the page (the fields may want to drop what they cached). */
  public static final Key<Object> ACTIVITY = Key.create("DataInterchange.ACTIVITY");

  private final DataSourceFacade myFacade;
  private final List<UserDataListener> myUserDataListeners = new CopyOnWriteArrayList<>();

  public DataInterchange(@NotNull DataSourceFacade facade) {
    myFacade = facade;
  }

  public @NotNull Project getProject() {
    return myFacade.getProject();
  }

  /** The data source as the page shows it now. */
  public @NotNull LocalDataSource getDataSourceRef() {
    return myFacade.getTempDataSource();
  }

  public @NotNull LocalDataSource getDataSource() {
    return getDataSourceRef();
  }

  /** A new data source with the page's settings and credentials, to connect with. */
  public @NotNull LocalDataSource buildDataSource() {
    LocalDataSource dataSource = myFacade.getTempDataSource().copy(true);
    myFacade.saveData(dataSource, true, true);
    return dataSource;
  }

  /** Where the page keeps the passwords it edits. */
  public @NotNull DatabaseCredentials getCredentials() {
    return myFacade.getController() == null ? DatabaseCredentials.getInstance() : myFacade.getController().getSecretService();
  }

  /** The URL template the page's URL follows, or null. */
  public @Nullable StatelessJdbcUrlParser getActiveParser() {
    return myFacade.getActiveParser();
  }

  public void showError(@Nls @NotNull String message, @NotNull Object id) {
    myFacade.showErrorNotification(message, id);
  }

  public void fireUserDataChanged(@NotNull Key<?> key) {
    for (UserDataListener listener : myUserDataListeners) listener.userDataChanged(key);
  }

  public void addUserDataListener(@NotNull UserDataListener listener, @NotNull Disposable parent) {
    myUserDataListeners.add(listener);
    Disposer.register(parent, () -> myUserDataListeners.remove(listener));
  }

  /** Hears of changes of what the page knows beyond the properties (the user's activity). */
  public interface UserDataListener {
    void userDataChanged(@NotNull Key<?> key);
  }
}
