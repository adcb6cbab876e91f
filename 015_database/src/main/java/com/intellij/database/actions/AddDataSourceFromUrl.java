/*
 * Creates a local data source from a JDBC URL typed into a dialog. As the user types, the dialog
 * guesses the matching driver. On OK it builds the data source and hands it to a factory.
 * actionPerformed passes the project, the injected factory and the current folder to
 * newDataSourceFromInput, which wraps the factory to set the group name and shows an anonymous
 * MyDialog. MyDialog fills its driver combo in the constructor and keeps it in step with the URL
 * field until the user picks a driver by hand.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.ide.actions.CreateFileFromTemplateDialog;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.NaturalComparator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.UIUtil;

import icons.DatabaseIcons;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public class AddDataSourceFromUrl extends DumbAwareAction {
  private final DatabaseViewActions.DataSourceFactory myFactory;

  public AddDataSourceFromUrl(@NotNull DatabaseViewActions.DataSourceFactory factory) {
    super(DatabaseBundle.message("data.source.from.url.text"), null, DatabaseIcons.Connector);
    myFactory = factory;
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(e.getProject() != null && DatabaseViewActions.isDataSourceActionsEnabled(e));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;

    // The folder the action was invoked on, possibly null, becomes the group name of the new data
    // source.
    String folderPath = DatabaseViewActions.getFolderPath(e);
    newDataSourceFromInput(project, myFactory, folderPath);
  }

  public static void newDataSourceFromInput(@NotNull Project project, @NotNull DatabaseViewActions.DataSourceFactory factory,
                                            @Nullable String groupName) {
    // Sets the group name before delegating, so the wrapped factory already sees the source placed
    // in its folder; a null groupName is passed on as is.
    DatabaseViewActions.DataSourceFactory f = (facade, manager, dataSource) -> {
      dataSource.setGroupName(groupName);
      factory.create(facade, manager, dataSource);
    };

    new MyDialog(project, f) {
      {
        setTitle(DatabaseBundle.message("data.source.from.url.title"));
        getNameLabel().setText(UIUtil.replaceMnemonicAmpersand(DatabaseBundle.message("data.source.from.url.url")));
      }

      @Override
      protected boolean useClipboardText(final @NotNull String str) {
        // Only clipboard text beginning with "jdbc:" prefills the URL field; anything else leaves
        // it empty.
        return str.startsWith("jdbc:");
      }

      @Override
      protected @Nullable DatabaseDriver selectDriver(final @NotNull String url) {
        List<DatabaseDriver> filtered = new ArrayList<>();
        for (DatabaseDriver driver : myDrivers) {
          if (driver.matchesUrl(url)) {
            filtered.add(driver);
          }
        }
        // With no matching driver, the first-item lookup on the empty list gives null, which
        // leaves no driver chosen; otherwise every match, even a single one, goes through
        // disambiguate.
        return filtered.isEmpty() ? ContainerUtil.getFirstItem(filtered) : disambiguate(url, JBIterable.from(filtered));
      }


      private static @Nullable DatabaseDriver disambiguate(@NotNull String url, JBIterable<DatabaseDriver> filtered) {
        // Narrows the URL matches to one driver through DbImplUtilCore; a null result is treated
        // like no match.
        return DbImplUtilCore.disambiguate(url, filtered);
      }

      @Override
      protected @NotNull @Unmodifiable Collection<? extends DatabaseDriver> getDatabaseDrivers() {
        return DatabaseDriverManager.getInstance().getDrivers();
      }
    }.show();
  }

  abstract static class MyDialog extends CreateFileFromTemplateDialog {
    private final DatabaseViewActions.DataSourceFactory myFactory;
    /**
     * Filled once in setup() and sorted by name, so its order matches the combo entries.
     */
    protected final List<DatabaseDriver> myDrivers = new ArrayList<>();
    protected final DbPsiFacade myFacade;
    protected final DataSourceManager<LocalDataSource> myDataSourceManager;
    /**
     * Set once the user picks a driver in the combo; from then on URL edits no longer change the
     * selection.
     */
    private boolean myKindUserEdited;
    /**
     * True while the URL listener changes the combo, so those changes are not taken for user
     * edits.
     */
    private boolean myUpdating;

    MyDialog(@NotNull Project project, @NotNull DatabaseViewActions.DataSourceFactory factory) {
      super(project);
      myFactory = factory;
      myFacade = DbPsiFacade.getInstance(project);
      myDataSourceManager = LocalDataSourceManager.getInstance(project);
      // setup() calls the abstract methods from inside the constructor, so overrides must rely
      // only on MyDialog's fields, which are initialized by then.
      setup();
    }

    private void setup() {
      getKindLabel().setText(UIUtil.replaceMnemonicAmpersand(DatabaseBundle.message("new.data.source.driver")));
      myDrivers.addAll(getDatabaseDrivers());
      // Natural order puts, for example, "Driver 2" before "Driver 10".
      myDrivers.sort(Comparator.comparing(DatabaseDriver::getName, NaturalComparator.INSTANCE));

      for (DatabaseDriver driver : myDrivers) {
        getKindCombo().addItem(driver.getName(), driver.getIcon(0), driver.getName());
      }

      setTemplateKindComponentsVisible(true);

      getNameField().getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent e) {
          myUpdating = true;
          try {
            DatabaseDriver driver = selectDriver(getNameField().getText());
            if (driver != null && !myKindUserEdited) {
              getKindCombo().setSelectedName(driver.getName());
            }
            else if (!myKindUserEdited) {
              // When no driver is found the selection is cleared, which doValidate then reports as
              // a missing driver.
              getKindCombo().getComboBox().setSelectedItem(null);
            }
          }
          finally {
            myUpdating = false;
          }
        }
      });

      String s = StringUtil.trim((String)CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor));
      if (s != null && useClipboardText(s)) {
        // Setting the text fires the document listener above, so a prefilled URL also preselects
        // its driver.
        getNameField().setText(s);
      }

      // Added after the prefill, so the initial automatic selection never marks the kind as user
      // edited.
      getKindCombo().getComboBox().addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (!myUpdating) {
            myKindUserEdited = true;
          }
        }
      });
    }

    @Override
    protected @Nullable ValidationInfo doValidate() {
      if (getKindCombo().getComboBox().getSelectedItem() == null) {
        return new ValidationInfo(DatabaseBundle.message("data.source.from.url.no.driver"));
      }
      return super.doValidate();
    }

    @Override
    protected void doOKAction() {
      String selectedName = getKindCombo().getSelectedName();
      // If names repeat, the first driver in sorted order wins.
      DatabaseDriver driver = Objects.requireNonNull(ContainerUtil.find(myDrivers, d -> Objects.equals(selectedName, d.getName())));
      String url = buildUrlForDriver(driver);

      // Runs on the event thread after the current event, and so after super.doOKAction() below;
      // the URL was already read while the dialog was open.
      ApplicationManager.getApplication().invokeLater(() -> {
        LocalDataSource dataSource = driver.createDataSource(null);
        // The cast on the next line requires the chosen driver to be a DatabaseDriverImpl; any
        // other type throws ClassCastException.
        dataSource.setUrlSmart(url);
        ((DatabaseDriverImpl)driver).setDefaultProperties(dataSource, true);

        myFactory.create(myFacade, myDataSourceManager, dataSource);
      });

      super.doOKAction();
    }

    protected @NotNull String buildUrlForDriver(@NotNull DatabaseDriver driver) {
      // The default hook returns the typed URL unchanged; subclasses may adapt it to the chosen
      // driver.
      return getNameField().getText();
    }

    protected abstract boolean useClipboardText(@NotNull String str);

    protected abstract @Nullable DatabaseDriver selectDriver(@NotNull String url);

    protected abstract @NotNull @Unmodifiable Collection<? extends DatabaseDriver> getDatabaseDrivers();
  }
}
