/*
 * Creates a file-based database data source from a filesystem path. Three entry points lead to
 * newDataSourceFromFileInput: a file chooser, a single selected database storage file, or a
 * directory in the project view. That method opens the URL dialog with its name field turned into
 * a path field plus a browse button. The typed path is resolved against an optional start
 * directory and turned into a JDBC URL by buildUrl. The driver is picked by the file type's DBMS,
 * and only drivers that accept file or directory locations are offered.
 */
package com.intellij.database.actions;

import com.intellij.database.Dbms;
import com.intellij.database.actions.AddDataSourceFromUrl.MyDialog;
import com.intellij.database.actions.DatabaseViewActions.DataSourceFactory;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.vfs.DbStorageFileType;
import com.intellij.icons.AllIcons;
import com.intellij.ide.IdeView;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.FixedSizeButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.ui.components.JBBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;

import icons.DatabaseIcons;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.EnumSet;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

import static com.intellij.database.DatabaseBundle.message;

/**
 * Base for the entry points; holds the factory that newDataSourceFromFileInput wraps and calls
 * when the dialog creates the data source.
 */
public abstract class AddDataSourceFromPath extends DumbAwareAction {
  final DataSourceFactory myFactory;

  public AddDataSourceFromPath(@Nls @NotNull String text, @Nls @NotNull String desc, @NotNull Icon icon, @NotNull DataSourceFactory factory) {
    super(text, desc, icon);
    myFactory = factory;
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Background update thread, so the update methods must only read the event's data context and
    // presentation.
    return ActionUpdateThread.BGT;
  }

  public static class FromDialog extends AddDataSourceFromPath {
    public FromDialog(@NotNull DataSourceFactory factory) {
      super(message("data.source.from.path.text"), message("data.source.from.path.description"), AllIcons.Actions.MenuOpen, factory);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Shown only when there is a project and DatabaseViewActions allows data source actions for
      // this event.
      e.getPresentation().setEnabledAndVisible(e.getProject() != null && DatabaseViewActions.isDataSourceActionsEnabled(e));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      if (project == null) return;

      // A null start opens the chooser at its default location; a null result means the user
      // cancelled, so nothing is created.
      String path = chooseFile(project, null);
      if (path == null) return;

      // The folder path from the event becomes the new data source's group name.
      newDataSourceFromFileInput(project, null, path, myFactory, DatabaseViewActions.getFolderPath(e));
    }
  }

  /**
   * Joins a relative file onto from, e.g. from "/home/p" and "db/a.sqlite" give
   * "/home/p/db/a.sqlite". An absolute file, or a null from, is returned unchanged.
   */
  private static @NotNull String getPath(@Nullable String from, @NotNull String file) {
    return from == null || FileUtil.isAbsolute(file) ? file : FileUtil.toSystemIndependentName(FileUtil.join(from, file));
  }

  /**
   * Inverse of getPath: from "/home/p" and "/home/p/db/a.sqlite" give "db/a.sqlite". When no
   * relative path can be computed, the absolute file is kept.
   */
  private static @NotNull String getRelative(@Nullable String from, @NotNull String file) {
    return from == null ? file : ObjectUtils.chooseNotNull(FileUtil.getRelativePath(new File(from), new File(file)), file);
  }

  private static @Nullable String chooseFile(@NotNull Project project, @Nullable String start) {
    // Files and folders may be chosen, since drivers can accept either location type; jars and
    // multiple selection are off.
    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, true, false, false, false, false);
    descriptor.setTitle(message("data.source.from.path.location"));

    // The start path is preselected only if it exists in the local file system; otherwise the
    // chooser gets null.
    VirtualFile file = FileChooser.chooseFile(descriptor, project, start == null ? null :
                                                                   LocalFileSystem.getInstance().findFileByPath(start));
    return file == null ? null : file.getCanonicalPath();
  }


  public static void newDataSourceFromFileInput(@NotNull Project project,
                                                @Nullable String startDir,
                                                @NotNull String default_,
                                                @NotNull DataSourceFactory factory,
                                                @Nullable String groupName) {
    // Wraps the caller's factory so the group name is set before creation. Afterwards the virtual
    // file system is refreshed, so files made by the driver show up.
    DataSourceFactory factory1 = (context, manager, dataSource) -> {
      dataSource.setGroupName(groupName);
      factory.create(context, manager, dataSource);
      VirtualFileManager.getInstance().refreshWithoutFileWatcher(true);
    };
    // Anonymous dialog subclass; its instance initializer rebuilds the name row before the dialog
    // is shown.
    MyDialog dialog = new MyDialog(project, factory1) {
      {
        setTitle(message("new.data.source.title"));
        getNameLabel().setText(UIUtil.replaceMnemonicAmpersand(message("new.data.source.path")));
        // Moves the name field into a horizontal box with a browse button and re-adds the box with
        // the field's original grid constraints, so the row keeps its place. This cast requires
        // the parent to use GridLayoutManager.
        JComponent component = (JComponent)getNameField().getParent();
        GridLayoutManager l = (GridLayoutManager)component.getLayout();
        GridConstraints constraints = l.getConstraintsForComponent(getNameField());
        JBBox box = new JBBox(BoxLayout.X_AXIS);
        box.add(getNameField());
        JButton button = new FixedSizeButton(getNameField());
        box.add(button);
        component.add(box, constraints);
        // An empty default leaves the field as the dialog set it; useClipboardText below allows
        // clipboard text only in that case.
        if (!StringUtil.isEmpty(default_)) {
          getNameField().setText(default_);
        }
        button.setAction(new AbstractAction(null, AllIcons.General.Ellipsis) {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Browsing starts at the field's current path resolved against startDir and writes the
            // choice back relative to startDir when possible.
            String file = chooseFile(project, getPath(startDir, getNameField().getText()));
            if (file == null) return;
            getNameField().setText(getRelative(startDir, file));
          }
        });
      }

      @Override
      protected @NotNull String buildUrlForDriver(@NotNull DatabaseDriver driver) {
        // The URL always gets the resolved path, so a relative entry like "new_file" points inside
        // startDir.
        return buildUrl(driver, getPath(startDir, getNameField().getText()));
      }

      @Override
      protected boolean useClipboardText(@NotNull String str) {
        return StringUtil.isEmpty(default_);
      }

      @Override
      protected @Nullable DatabaseDriver selectDriver(@NotNull String realUrl) {
        // Finds the DBMS from the file type at the resolved path and returns the first listed
        // driver with the same DBMS. The result is null if the path does not exist, is not a
        // database storage file, or no driver matches.
        String path = getPath(startDir, realUrl);
        Dbms family = getFamily(LocalFileSystem.getInstance().findFileByPath(path));
        if (family == null) {
          return null;
        }
        for (DatabaseDriver driver : myDrivers) {
          Dbms dbms = DbImplUtilCore.getDbms(driver);
          if (family == dbms) {
            return driver;
          }
        }
        return null;
      }

      private static @Nullable Dbms getFamily(@Nullable VirtualFile file) {
        if (file == null) return null;
        // Other file types yield null here, which makes selectDriver return null.
        DbStorageFileType dbType = ObjectUtils.tryCast(file.getFileType(), DbStorageFileType.class);
        return dbType == null ? null : dbType.getDbms();
      }

      @Override
      protected @NotNull @Unmodifiable Collection<? extends DatabaseDriver> getDatabaseDrivers() {
        Collection<? extends DatabaseDriver> drivers = DatabaseDriverManager.getInstance().getDrivers();
        // Only drivers able to open a file or directory location are listed, which keeps buildUrl
        // able to fill a path.
        return ContainerUtil.filter(drivers, driver -> isGoodLocations(driver.getSupportedLocations()));
      }
    };
    dialog.show();
  }

  private static boolean isGoodLocations(@NotNull EnumSet<StatelessJdbcUrlParser.LocationType> locations) {
    return locations.contains(StatelessJdbcUrlParser.LocationType.DIRECTORY) ||
           locations.contains(StatelessJdbcUrlParser.LocationType.FILE);
  }

  // Uses the first parser that accepts a file or directory; "path"/"file" parameters get the given path, others their defaults
  private static @NotNull String buildUrl(@NotNull DatabaseDriver driver, @NotNull String str) {
    // Parsers that accept neither a file nor a directory are skipped. For the first one that does,
    // every parameter is filled, with null defaults written as empty strings. If no parser
    // qualifies, the URL is empty.
    for (StatelessJdbcUrlParser parser : driver.getJDBCUrlParsers()) {
      if (!isGoodLocations(parser.getPossibleLocations())) continue;
      JdbcUrlParser stateful = parser.createStateful();
      for (String name : stateful.getParameterNames()) {
        String value = name.equals("path") || name.equals("file") ? str : stateful.getParameterDefValue(name);
        stateful.setParameter(name, StringUtil.notNullize(value));
      }
      // Returns inside the loop, so later suitable parsers are never tried.
      return stateful.getUrlText();
    }
    return "";
  }

  public static class FromThat extends AddDataSourceFromPath {
    public FromThat(@NotNull DataSourceFactory factory) {
      super(message("as.data.source.text"), message("as.data.source.description"), DatabaseIcons.Dbms, factory);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      IdeView view = e.getData(LangDataKeys.IDE_VIEW);
      // Needs both a project view and a project before the selection is inspected.
      boolean enabled = view != null && project != null;
      if (enabled) {
        VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
        // Enabled only for exactly one selected file that is local and of a database storage file
        // type.
        enabled = files != null && files.length == 1 && files[0].isInLocalFileSystem() && files[0].getFileType() instanceof DbStorageFileType;
      }

      e.getPresentation().setEnabledAndVisible(enabled);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      if (project == null) return;
      VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
      // Guards the selection again at run time, since actionPerformed does not rely on update
      // having run with the same data.
      if (files == null || files.length != 1) return;
      // A null start directory keeps the field's path absolute; a missing canonical path becomes
      // an empty default, and no group is set.
      newDataSourceFromFileInput(project, null, StringUtil.notNullize(files[0].getCanonicalPath()), myFactory, null);
    }
  }

  public static abstract class Here extends AddDataSourceFromPath {
    public Here(@NotNull DataSourceFactory factory) {
      super(message("data.source.add.in.path.text"), message("data.source.add.in.path.description"), DatabaseIcons.Dbms, factory);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      IdeView view = e.getData(LangDataKeys.IDE_VIEW);
      // Hidden for scratch files and when the view offers no directory to create the file in.
      boolean enabled = !ScratchUtil.isScratch(e.getData(CommonDataKeys.VIRTUAL_FILE)) && view != null && view.getDirectories().length != 0;
      e.getPresentation().setEnabledAndVisible(enabled);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      if (project == null) return;
      IdeView view = e.getData(LangDataKeys.IDE_VIEW);
      // getOrChooseDirectory may ask the user; a null result, from cancelling or having no view,
      // ends the action.
      PsiDirectory directory = view == null ? null : view.getOrChooseDirectory();
      if (directory == null) return;
      // The chosen directory is the start directory, so the default "new_file" resolves inside it
      // through getPath.
      newDataSourceFromFileInput(project, directory.getVirtualFile().getCanonicalPath(), "new_file", myFactory, null);
    }
  }
}
