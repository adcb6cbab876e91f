/*
 * Describes a full-text database search as a usage target, so the usages view can label it, show
 * an icon and reopen the search settings. The object serves as its own presentation. The
 * presentable text and the long descriptive name both come from the find model's search string.
 * The name comes instead from the search options, written as a string literal for the database
 * kind of the first target table.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.fulltextsearch.FullTextSearchOptions;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.ui.FullTextSearchDialog;
import com.intellij.find.FindModel;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.project.Project;
import com.intellij.usages.ConfigurableUsageTarget;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseStringUsageTarget implements ConfigurableUsageTarget, ItemPresentation {
  private final Project myProject;
  private final FindModel myFindModel;
  private final FullTextSearchOptions myOptions;
  /**
   * Tables the search covers. They are handed to the settings dialog, and the first one picks the
   * database dialect used by getName.
   */
  private final Collection<DbTable> myTargets;

  DatabaseStringUsageTarget(@NotNull Project project,
                            @NotNull FindModel findModel,
                            @NotNull FullTextSearchOptions options,
                            @NotNull Collection<DbTable> targets) {
    myProject = project;
    myFindModel = findModel;
    myOptions = options;
    myTargets = targets;
  }

  @Override
  public @NotNull String getPresentableText() {
    return DatabaseBundle.message("occurrences.in.database", myFindModel.getStringToFind());
  }

  @Override
  public @Nullable Icon getIcon(boolean open) {
    return AllIcons.Actions.Find;
  }

  @Override
  public void showSettings() {
    // Opens the dialog with the options and tables held here, so it shows the search this target
    // was built from.
    new FullTextSearchDialog(myProject, myOptions, myTargets).show();
  }

  @Override
  public KeyboardShortcut getShortcut() {
    // No keyboard shortcut is offered for reopening the settings.
    return null;
  }

  @Override
  public @Nls @NotNull String getLongDescriptiveName() {
    return getPresentableText();
  }

  @Override
  public void findUsages() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public @NotNull String getName() {
    // An empty target collection gives null here, which falls back to Dbms.UNKNOWN on the next
    // line.
    DbElement item = ContainerUtil.getFirstItem(myTargets);
    Dbms dbms = item != null ? DbImplUtilCore.getDbms(item) : Dbms.UNKNOWN;
    // The search location stored in the options selects how the text is quoted as a literal.
    DbImplUtilCore.StringLiteralDecorator decorator = FullTextSearchAction.Companion.toDecorator(myOptions.getLocation());
    return decorator.decorate(myOptions.getText(), dbms);
  }

  @Override
  public @Nullable ItemPresentation getPresentation() {
    // Returns this object because the class also implements ItemPresentation.
    return this;
  }
}
