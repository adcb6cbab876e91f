// Stand-in for the data grid platform: the hook-up of a result of a console: its rows come from the console's query, and it
// follows the console when it moves to another session.
package com.intellij.database.datagrid;

import com.intellij.database.console.SearchPathSender;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

public class ConsoleGridDataHookUp extends DatabaseGridDataHookUp implements DataRequest.CrossSessionOwner {
  private final SearchPathSender mySender;
  private DataRequest.Owner myParent;
  private boolean myValid = true;

  public ConsoleGridDataHookUp(@NotNull Project project, @NotNull DatabaseSession session, @NotNull DatabaseDepartment department,
                               @NotNull SearchPathSender sender, @Nullable DataRequest.Owner parent, @NotNull ValuesEquality equality,
                               @Nullable Function<? super DataGridListModel, ? extends MutationsStorage> mutationsStorage) {
    super(project, session, department, equality, mutationsStorage);
    mySender = sender;
    myParent = parent;
  }

  public @NotNull SearchPathSender getSender() {
    return mySender;
  }

  public void setParent(@Nullable DataRequest.Owner parent) {
    myParent = parent;
  }

  @Override
  public @NotNull DataRequest.Owner getParentOwner() {
    return myParent != null ? myParent : mySession;
  }

  public boolean isValid() {
    return myValid;
  }

  public void invalidate() {
    myValid = false;
  }

  @Override
  public void dispose() {
    myValid = false;
    super.dispose();
  }
}
