/*
 * Ranks OpenOCD board config files against a board name and an MCU family name, then lets the user
 * pick one in a modal list dialog. selectBoardByPriority builds weighted keywords, scores each
 * file in the OpenOCD "board" scripts directory by the keywords its upper-cased text contains,
 * sorts the files best first and shows them. A list selection listener keeps mySelectedFile and
 * myResult in step. OK returns a "board/<name>" reference, while the copy-and-use action copies
 * the file into the project directory and returns its absolute path. The result is read from the
 * dialog's fields only after show() returns.
 */
package com.intellij.clion.embedded.execution.ui;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.clion.embedded.execution.EmbeddedSettingsState;
import com.intellij.clion.embedded.execution.OpenOcdConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ListSpeedSearch;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.dsl.listCellRenderer.BuilderKt;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectBoardDialog extends DialogWrapper {
  // config files of this size or larger are not searched for keywords
  public static final int CONFIG_FILE_SIZE_LIMIT = 100_000;

  /**
   * The string selectBoardByPriority returns; null while no list row is selected.
   */
  private String myResult = null;
  private final File @NotNull [] myBoardFiles;
  private final Project myProject;
  /**
   * Holds the picked board file; after copy-and-use it is replaced by the copy in the project
   * directory.
   */
  private @Nullable File mySelectedFile;
  private JBList<File> myBoardList;

  private CopyAndUseAction myCopyAndUseAction;

  /**
   * init() builds myBoardList through createCenterPanel, so it must run before
   * setSelectedIndex(0). Selecting row 0 fires the selection listener, which preselects the
   * top-ranked board and enables the buttons; with no files, nothing is selected.
   */
  private SelectBoardDialog(@Nullable Project project, boolean skipInsteadOfCancel, File @NotNull [] boardFiles) {
    super(project, false, true);
    getOKAction().putValue(Action.NAME, EmbeddedBundle.message("use.board.button"));
    if(skipInsteadOfCancel)
    getCancelAction().putValue(Action.NAME, EmbeddedBundle.message("skip.board.button"));
    myProject = project;
    myBoardFiles = boardFiles;
    setTitle(EmbeddedBundle.message("select.board.dialog.title"));
    init();
    myBoardList.setSelectedIndex(0);
  }

  @Override
  protected Action @NotNull [] createActions() {
    // The list listener reads this field, but it first fires only after init() has built both the
    // actions and the list.
    myCopyAndUseAction = new CopyAndUseAction();
    return new Action[]{getOKAction(), myCopyAndUseAction, getCancelAction()};
  }

  @Override
  protected @NotNull JComponent createCenterPanel() {
    myBoardList = new JBList<>(myBoardFiles);
    myBoardList.setCellRenderer(BuilderKt.textListCellRenderer("", File::getName));
    myBoardList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Enables both accepting buttons only while a row is selected and derives the result from the
    // row index, which maps directly into myBoardFiles.
    myBoardList.addListSelectionListener((ListSelectionEvent e) -> {
      final int index = myBoardList.getSelectedIndex();
      getOKAction().setEnabled(index >= 0);
      myCopyAndUseAction.setEnabled(index >= 0);
      if (index >= 0) {
        mySelectedFile = myBoardFiles[index];
        // For example, a selected stm32f4discovery.cfg yields "board/stm32f4discovery.cfg".
        myResult = "board/" + mySelectedFile.getName();
      } else {
        mySelectedFile = null;
        myResult = null;
      }
    });

    myBoardList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A double click acts like pressing the default OK button.
        if (!e.isPopupTrigger() && e.getClickCount() > 1) {
          clickDefaultButton();
        }
      }
    });

    ListSpeedSearch.installOn(myBoardList);
    return new JBScrollPane(myBoardList);
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myBoardList;
  }

  /**
   * @return chosen cfg file to pass as "board"
   */
  public static @Nullable String selectBoardByPriority(@NotNull Project project, boolean skipInsteadOfCancel, @Nullable String boardName, @Nullable String mcuFamilyName) {
    try {
      // Each pair is a keyword and the score a file gains when its text contains that keyword.
      List<Pair<String, Integer>> keywordWeight = new ArrayList<>(); // collect all keywords and scores
      String board = StringUtil.toUpperCase(Objects.toString(boardName, ""));
      if (!board.isEmpty()) {
        keywordWeight.add(Pair.pair(board, 1000)); // whole match is the best
      }
      // Only the first of NUCLEO and EVAL found in the board name is added.
      Stream.of("NUCLEO", "EVAL").filter(board::contains).findFirst().ifPresent(s -> keywordWeight.add(Pair.pair(s, 100)));
      // DISCOVERY is tested first because it also contains DISC. The spelling used in the name
      // weighs 100 and the other spelling 20, so a file containing "DISCOVERY" scores 120 either
      // way.
      if (board.contains("DISCOVERY")) {
        keywordWeight.add(Pair.pair("DISCOVERY", 100));
        keywordWeight.add(Pair.pair("DISC", 20));
      } else if (board.contains("DISC")) {
        keywordWeight.add(Pair.pair("DISC", 100));
        keywordWeight.add(Pair.pair("DISCOVERY", 20));
      }
      String mcuFamily = StringUtil.toUpperCase(Objects.toString(mcuFamilyName, ""));
      // prefixes from the longest down to 6 characters
      for (int i = mcuFamily.length() - 1; i >= 6; i--) {
        keywordWeight.add(Pair.pair(mcuFamily.substring(0, i), i)); // length as weight - longer substring is better
      }

      EmbeddedSettingsState ocdSettings = EmbeddedSettingsState.getInstance();
      File[] ocdBoards = findBoardsConfigFiles(ocdSettings);

      // Files are sorted by descending score, with ties ordered by file path. Files that score 0
      // stay in the list, after the matches.
      Stream<File> boardByScores = Stream.of(ocdBoards).parallel()
        .filter(f -> !f.isDirectory())
        .map(ocdBoard -> calcConfigFileScore(keywordWeight, ocdBoard))
        .sorted(Comparator.comparingInt((Pair<File, Integer> p) -> -p.second).thenComparing(p -> p.first))
        .map(p -> p.first);
      File[] values = boardByScores.toArray(File[]::new);

      SelectBoardDialog dialog = new SelectBoardDialog(project, skipInsteadOfCancel, values);
      dialog.show();
      int exitCode = dialog.getExitCode();
      // Cancel or Skip, or closing without a selection, yields null.
      if (exitCode != OK_EXIT_CODE || dialog.mySelectedFile == null) return null;

      return dialog.myResult;
    } catch (ConfigurationException e) {
      Messages.showErrorDialog(project, e.getMessage(), e.getTitle());
      return null;
    }
  }

  public static File[] findBoardsConfigFiles(EmbeddedSettingsState ocdSettings) throws ConfigurationException {
    // The board configs are expected in the "board" subdirectory of the scripts folder found from
    // the configured OpenOCD location.
    File ocdScripts = OpenOcdConfiguration.require(OpenOcdConfiguration.findOcdScripts(new File(ocdSettings.openOcdLocation)));
    File ocdBoards = OpenOcdConfiguration.require(new File(ocdScripts, "board"));
    return ocdBoards.listFiles();
  }

  private static @NotNull Pair<File, Integer> calcConfigFileScore(@NotNull List<Pair<String, Integer>> keywordWeight, @NotNull File ocdBoard) {
    try {
      // Files at or above the size limit, and files that fail to load, still appear in the list
      // with score 0.
      if (ocdBoard.length() < CONFIG_FILE_SIZE_LIMIT) {
        String text = StringUtil.toUpperCase(FileUtil.loadFile(ocdBoard, Charsets.US_ASCII));
        // Each keyword counts once, however often it occurs in the file.
        int weight = keywordWeight.parallelStream().filter(entry -> text.contains(entry.first)).mapToInt(p -> p.second).sum();
        return Pair.pair(ocdBoard, weight);
      }
    } catch (IOException ignore) {
    }
    return Pair.pair(ocdBoard, 0);
  }

  private final class CopyAndUseAction extends AbstractAction {
    private CopyAndUseAction() {
      super(EmbeddedBundle.message("select.board.dialog.copy.and.use.action"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      if (mySelectedFile == null) return; // nothing to copy/use
      // Throws if no project directory can be guessed.
      VirtualFile projectDir = Objects.requireNonNull(ProjectUtil.guessProjectDir(myProject));

      // Answering No keeps the existing project file's content but still uses that file.
      final boolean overwrite;
      if (projectDir.findChild(mySelectedFile.getName()) != null) {
        final int yesNoCancelReply = Messages.showYesNoCancelDialog(
          myProject,
          EmbeddedBundle.message("select.board.dialog.overwrite.file", mySelectedFile.getName()),
          EmbeddedBundle.message("select.board.dialog.overwrite.title"), null);
        switch (yesNoCancelReply) {
          case Messages.YES:
            overwrite = true;
            break;
          case Messages.NO:
            overwrite = false;
            break;
          case Messages.CANCEL:
          default:
            return; // cancel copy
        }
      } else {
        overwrite = true; // file doesn't exist yet... doesn't matter overwrite or not...
      }

      try {
        // VFS changes require a write action. findOrCreateChildData reuses an existing child or
        // creates an empty one, and the original bytes are copied in only when overwrite is set.
        mySelectedFile = ApplicationManager.getApplication().runWriteAction((ThrowableComputable<File, IOException>) () -> {
          VirtualFile newConfigFile = projectDir.findOrCreateChildData(this, mySelectedFile.getName());
          if (overwrite) newConfigFile.setBinaryContent(FileUtil.loadFileBytes(mySelectedFile));
          return VfsUtilCore.virtualToIoFile(newConfigFile);
        });
        // The absolute path of the copy replaces the "board/" form, and closing with OK_EXIT_CODE
        // lets selectBoardByPriority return it.
        myResult = mySelectedFile.getAbsolutePath();
        close(OK_EXIT_CODE);
      } catch (IOException ex) {
        final @NlsSafe String className = ex.getClass().getName();
        EmbeddedMessages.showErrorMessage(myProject, className, Objects.toString(ex.getLocalizedMessage(), ""));
      }
    }
  }
}
