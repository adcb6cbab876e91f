/*
 * Works out whether SQL sits at a caret or element, either as a SQL file or injected into another
 * file, builds a script model for that place and runs the statements the user picks in a console
 * attached to the file. Runner requests go through elementAt and isSqlAtPlace, then
 * findScriptModel, which returns an Info. DatabaseRunners then either runs doRunQueryInConsole,
 * which goes through chooseStatements to executeQueries, or offers to attach a data source. The
 * class also attaches and detaches consoles for files, keeping the toolbar, project view and
 * dialect mapping in step, and restores sessions saved per file. For injected SQL, Info carries a
 * ranger that maps ranges in an unescaped copy back to the injected file.
 */
package com.intellij.database.console;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.unwrap.ScopeHighlighter;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.ShowSqlParametersPanelAction;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.editor.DatabaseEditorHelper;
import com.intellij.database.editor.DatabaseEditorHelperCore;
import com.intellij.database.run.actions.ChooseSchemaAction;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.ScriptModelUtil;
import com.intellij.database.script.ScriptModelUtilCore;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.SearchPath;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.database.view.editors.DatabaseEditorUtil;
import com.intellij.ide.actions.ShowSettingsUtilImpl;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.injected.editor.DocumentWindow;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtilBase;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.introduce.IntroduceTarget;
import com.intellij.refactoring.introduce.PsiIntroduceTarget;
import com.intellij.sql.SqlFileType;
import com.intellij.sql.dialects.EvaluationHelper;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.treeStructure.ProjectViewUpdateCause;
import com.intellij.util.Consumer;
import com.intellij.util.FileContentUtilCore;
import com.intellij.util.NotNullFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.TreeTraversal;
import com.intellij.util.ui.JBUI;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JdbcConsoleProvider extends JdbcConsoleProviderCore {
  /**
   * A data context alone never yields runners; only the element-based overloads look at the SQL.
   */
  public boolean hasRunners(@NotNull DataContext dataContext) {
    return false;
  }

  /**
   * Needs at least one data source able to execute the file, then checks the caret offset, or the
   * element start when there is no editor, for SQL.
   */
  public boolean hasRunners(@NotNull PsiElement element, @Nullable Editor editor) {
    PsiFile file = element.getContainingFile();
    if (DbImplUtil.getAllDataSourcesForExec(file).isEmpty()) return false;
    return isSqlAtPlace(file, elementAt(file, element, editor));
  }

  public @NotNull List<PersistenceConsoleProvider.Runner> getRunners(@NotNull DataContext dataContext) {
    return Collections.emptyList();
  }

  /**
   * Uses the first configured exec option. If the file already has a valid console, the single
   * result runs the chosen statements there; otherwise the runners come from DatabaseRunners for
   * attaching a data source or schema.
   */
  public @NotNull List<PersistenceConsoleProvider.Runner> getRunners(@NotNull PsiElement element, @Nullable Editor editor, @Nullable AnActionEvent event, @Nullable PsiElement persistentObject) {
    if (!element.isValid()) return Collections.emptyList();
    PsiFile file = element.getContainingFile();
    PsiElement elementAt = elementAt(file, element, editor);
    if (!isSqlAtPlace(file, elementAt)) return Collections.emptyList();
    // isSqlAtPlace can hold with a null elementAt, since a SqlFile alone qualifies, so the element
    // itself is used for the model lookup.
    if (elementAt == null) elementAt = element;

    DatabaseSettings.ExecOption execOption = DatabaseSettings.getSettings().execOptions.get(0);
    Info info = findScriptModel(file, elementAt, editor, execOption);
    // Without an editor there is no virtual file to look up the console by, so nothing is offered.
    if (info == null || info.editor == null) return Collections.emptyList();

    VirtualFile vf = info.editor.getVirtualFile();
    if (vf == null) return Collections.emptyList();
    Project project = info.originalFile.getProject();
    JdbcConsole console = getValidConsole(project, vf);
    if (console != null) {
      return Collections.singletonList(DatabaseRunners.createConsoleRunner(console, () -> doRunQueryInConsole(console, info)));
    }
    return DatabaseRunners.getAttachDataSourceSchemasRunners(info);
  }

  public static @NotNull JBIterable<JdbcConsole> getRunningConsoles(Project project) {
    return JBIterable.from(JdbcConsole.getActiveConsoles(project));
  }

  /**
   * Returns null unless SQL or JS is at the place. Only an element inside an injected SqlFile
   * takes the injection path; everything else, injected JS included, is modelled on the whole
   * file.
   */
  public static @Nullable Info findScriptModel(@NotNull PsiFile file,
                                              @NotNull PsiElement elementAt,
                                              @Nullable Editor editor,
                                              @NotNull DatabaseSettings.ExecOption execOption) {
    if (!isSqlAtPlace(file, elementAt) && !isJSAtPlace(file, editor)) return null;
    // The selection, or a caret position, depends on the editor and exec option and decides which
    // statements end up in the model.
    TextRange selection = ScriptModelUtil.getSelectionForConsole(editor, execOption);

    Project project = file.getProject();
    DocumentWindow dw = InjectedLanguageUtil.getDocumentWindow(elementAt);
    if (dw != null && elementAt.getContainingFile() instanceof SqlFile) {
      return findScriptModelInInjection(project, file, elementAt, editor, selection, dw, execOption);
    }
    else {
      return findScriptModelNoInject(project, file, editor, selection, execOption);
    }
  }

  /**
   * An attached valid console's script model is reused; otherwise a fresh model is created from
   * the PSI file. Either way it is narrowed to the selection. Returns null for a file with no
   * document or one too large for code insight.
   */
  public static @Nullable Info findScriptModelNoInject(@NotNull Project project,
                                                       @NotNull PsiFile file,
                                                       @Nullable Editor editor,
                                                       @NotNull TextRange selectionRange,
                                                       @NotNull DatabaseSettings.ExecOption execOption) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return null;
    VirtualFile vf = file.getVirtualFile();
    if (SingleRootFileViewProvider.isTooLargeForIntelligence(file.getVirtualFile())) {
      return null;
    }
    JdbcConsole console = getValidConsole(project, vf);
    ScriptModel<?> model = console != null ? console.getScriptModel() : SqlPsiFacade.getInstance(project).createScriptModel(file);
    model = ScriptModelUtil.adjustModelForSelection(model, document, selectionRange, execOption);
    // Both file slots hold the same file and no ranger is set, because the model's offsets already
    // match the file's document.
    return new Info(file, file, (EditorEx)editor, model, execOption, null);
  }

  /**
   * Injected SQL may be escaped inside its host literal, so the unescaped text of every leaf is
   * concatenated into a light SQL file that is parsed for the model. Two parallel tables record
   * leaf boundaries in the injected file and in the copy, so ranges in the copy can be mapped back
   * later.
   */
  private static @Nullable Info findScriptModelInInjection(@NotNull Project project,
                                                           @NotNull PsiFile file,
                                                           @NotNull PsiElement elementAt,
                                                           @Nullable Editor editor,
                                                           @NotNull TextRange selection0,
                                                           @NotNull DocumentWindow documentWindow,
                                                           @NotNull DatabaseSettings.ExecOption execOption) {
    SqlFile sqlFile = ObjectUtils.tryCast(elementAt.getContainingFile(), SqlFile.class);
    if (sqlFile == null) return null;

    // For a host editor the selection is read from the injected editor of this SqlFile, giving
    // injected-file offsets; for an injected editor or no editor the caller's range is used
    // unchanged.
    TextRange selectionInj = !(editor instanceof EditorWindow) && editor != null
                             ? EditorUtil.getSelectionInAnyMode(InjectedLanguageUtil.getInjectedEditorForInjectedFile(editor, sqlFile))
                             : selection0;

    SyntaxTraverser<PsiElement> traverser = SyntaxTraverser.psiTraverser()
      .withRoot(sqlFile).withTraversal(TreeTraversal.LEAVES_DFS);
    StringBuilder unescaped = new StringBuilder();
    // Slot 0 of each table is the origin and slot i holds the end offsets after the i-th leaf with
    // text. Example: leaves at injected 0..6 ("SELECT") and 6..10, the second unescaping to 2
    // characters, give injectedOffsets [0,6,10] and copyOffsets [0,6,8].
    int count = traverser.traverse().size();
    int[] injectedOffsets = new int[count + 1];
    int[] copyOffsets = new int[count + 1];
    copyOffsets[0] = 0;
    injectedOffsets[0] = 0;
    int leafIndex = 1;
    int unescEnd = -1, unescStart = -1;
    for (PsiElement e : traverser) {
      String leafText = InjectedLanguageUtilBase.getUnescapedLeafText(e, false);
      // Leaves with no unescaped text add nothing to the copy and take no table slot.
      if (leafText == null) continue;
      TextRange r = e.getTextRange();
      // The selection offset is moved into copy coordinates as the copy length so far plus the
      // distance into the leaf. With the tables above, injected offset 7 gives 6 + 7 - 6 = 7. A
      // boundary offset matches both neighbouring leaves, and the later leaf's value is kept.
      if (r.containsOffset(selectionInj.getStartOffset())) {
        unescStart = unescaped.length() + selectionInj.getStartOffset() - r.getStartOffset();
      }
      if (r.containsOffset(selectionInj.getEndOffset())) {
        unescEnd = unescaped.length() + selectionInj.getEndOffset() - r.getStartOffset();
      }
      unescaped.append(leafText);
      injectedOffsets[leafIndex] = r.getEndOffset();
      copyOffsets[leafIndex] = unescaped.length();
      leafIndex++;
    }
    // If either selection end falls outside every leaf with text, no model is built.
    if (unescStart < 0 || unescEnd < 0) return null;
    TextRange selectionRange = TextRange.create(unescStart, unescEnd);
    // The copy is parsed in the same SQL language as the injected file.
    SqlFile subFile = (SqlFile)PsiFileFactory.getInstance(project).createFileFromText(
      "a.sql", sqlFile.getSqlLanguage(), unescaped.toString(), true, false);
    LightVirtualFile subVf = Objects.requireNonNull((LightVirtualFile)subFile.getVirtualFile());
    // Linking the light file to the injected file's virtual file lets lookups of the original file
    // reach the real source.
    subVf.setOriginalFile(PsiUtilCore.getVirtualFile(sqlFile));

    // A real host editor is replaced by the injected editor of the fragment, so Info's editor
    // works in injected coordinates.
    if (editor instanceof EditorImpl) {
      editor = InjectedLanguageUtil.getInjectedEditorForInjectedFile(editor, sqlFile);
    }
    ScriptModel<?> model = SqlPsiFacade.getInstance(project).createScriptModel(subFile);
    model = ScriptModelUtil.adjustModelForSelection(model, documentWindow, selectionRange, execOption);
    // The ranger converts element ranges in the copy into injected-file ranges when the chooser
    // highlights candidates.
    return new Info(
      file, subFile, (EditorEx)editor, model, execOption,
      dom -> calcRangeInInjected(dom, copyOffsets, injectedOffsets));
  }

  /**
   * Both ends of the element must sit exactly on recorded leaf boundaries of the copy; otherwise
   * it throws. With the tables above, an element at copy 6..8 maps to injected 6..10.
   */
  private static @NotNull TextRange calcRangeInInjected(PsiElement e, int[] copy, int[] injected) {
    TextRange range = e.getTextRange();
    int startIndex = Arrays.binarySearch(copy, range.getStartOffset());
    int endIndex = Arrays.binarySearch(copy, range.getEndOffset());
    if (startIndex < 0 || endIndex < 0) {
      throw new IndexOutOfBoundsException(range + " not found in " + Arrays.toString(copy));
    }
    return TextRange.create(injected[startIndex], injected[endIndex]);
  }

  /**
   * Binds the model's wildcard type to a type variable so the private overload can key maps by the
   * model's element type.
   */
  public static void chooseStatements(@NotNull Info info, @NlsContexts.HintText @Nullable String nothingToRunText,
                                      boolean allowOutsideOption,
                                      @NotNull Consumer<? super ScriptModel<?>> consumer) {
    chooseStatements(info, info.model, nothingToRunText, allowOutsideOption, consumer);
  }

  /**
   * Gathers the model's statements with their ranges, then picks what to run. A model with nothing
   * runnable follows execOutside or shows the hint. A selection runs whole. At a caret, execInside
   * chooses a candidate, a single candidate runs directly, and otherwise a popup lets the user
   * choose.
   */
  private static <E> void chooseStatements(@NotNull Info info, @NotNull ScriptModel<E> model,
                                           @NlsContexts.HintText @Nullable String nothingToRunText,
                                           boolean allowOutsideOption,
                                           @NotNull Consumer<? super ScriptModel<?>> consumer) {
    DatabaseSettings.ExecOption execOption = info.execOption;
    Map<E, TextRange> map = new LinkedHashMap<>();
    Map<E, SyntaxTraverser.Api<E>> apiMap = new LinkedHashMap<>();
    for (ScriptModel.StatementIt<E> it : model.statements()) {
      E object = it.object();
      // An entry whose range equals an already stored range is skipped, so the first node seen for
      // a given range is kept.
      if (map.containsValue(it.range())) continue;
      long offset = it.rangeOffset();
      // A positive rangeOffset shifts the stored range, e.g. 3..10 with offset 100 becomes
      // 103..110.
      map.put(object, new ScriptModel.ChosenRange(offset > 0 ? it.range().shiftRight((int)offset) : it.range()));
      apiMap.put(object, it.api());
    }
    // Only a model whose range is a PositionRange is treated as built at a caret; only then are
    // the inside and outside options consulted.
    boolean modelAtCaret = model.getTextRange() instanceof ScriptModel.PositionRange;
    EvaluationHelper helper = EvaluationHelper.EP.forLanguage(model.getLanguage());
    // At a caret, batch blocks and whole-file nodes are not runnable candidates; with a selection,
    // any collected entry counts.
    boolean mapEmptyOrBatches = JBIterable.from(map.keySet())
      .filter(modelAtCaret ? el -> Conditions.not(Conditions.or(helper.isBatchBlock(apiMap.get(el)), helper.isFile(apiMap.get(el)))).value(el) : Conditions.alwaysTrue())
      .isEmpty();
    boolean noUI = nothingToRunText == null;
    if (mapEmptyOrBatches) {
      boolean doDefault = true;
      // execOutside applies only when the caller allows it. -1 matches no branch, so the default
      // hint follows.
      int option = allowOutsideOption ? execOption.execOutside : -1;
      TextRange range = model.getTextRange();
      ScriptModel<?> m = model.subModel(null);
      if (modelAtCaret && !m.statements().isEmpty()) {
        // Option 1 runs nothing and shows no hint; 2 runs the whole model; 3 runs from the start
        // of the model range to the end of the last statement.
        if (option == 1) {
          doDefault = false;
        }
        else if (option == 2) {
          consumer.consume(m);
          doDefault = false;
        }
        else if (option == 3) {
          // Example: a model range starting at 40 and a last statement ending at 120 run the
          // statements within 40..120, if that submodel has any.
          TextRange r = m.statements().transform(ScriptModelUtilCore.TO_RANGE).last();
          if (r != null && range.getStartOffset() < r.getEndOffset()) {
            TextRange tailRange = TextRange.create(range.getStartOffset(), r.getEndOffset());
            ScriptModel<?> m1 = m.subModel(tailRange);
            if (!m1.statements().isEmpty()) {
              consumer.consume(m1);
              doDefault = false;
            }
          }
        }
      }
      if (!doDefault) return;
      // A null hint text means the caller wants no UI, so it returns silently.
      if (noUI) return;
      ApplicationManager.getApplication().invokeLater(() -> HintManager.getInstance().showErrorHint(info.editor, nothingToRunText));
    }
    else if (!modelAtCaret) {
      // A selection is run as is, with no narrowing.
      consumer.consume(model);
    }
    else {
      // Inside options pick from smallest to largest: 2 the first entry, 3 (or 1 without UI) the
      // first statement, 4 the last statement, 5 the last batch block or statement, 6 the whole
      // model, and 7 from the last statement's start to the end of the file.
      int option = execOption.execInside;
      boolean doDefault = true;
      if (option == 2) {
        // smallToLarge reverses collection order, so first() yields the entry collected last.
        E element = JBIterable.from(smallToLarge(map)).first();
        consumer.consume(model.subModel(map.get(element)));
        doDefault = false;
      }
      else if (option == 3 ||
               option == 1 && noUI) {
        // If no candidate is a statement, element is null, map.get(null) is null, and the call
        // becomes subModel(null), the same call option 6 makes.
        E element = JBIterable.from(smallToLarge(map)).filter(el -> helper.isStatement(apiMap.get(el)).value(el)).first();
        consumer.consume(model.subModel(map.get(element)));
        doDefault = false;
      }
      else if (option == 4) {
        E element = JBIterable.from(smallToLarge(map)).filter(el -> helper.isStatement(apiMap.get(el)).value(el)).last();
        consumer.consume(model.subModel(map.get(element)));
        doDefault = false;
      }
      else if (option == 5) {
        E element = JBIterable.from(smallToLarge(map))
          .filter(el -> Conditions.or(helper.isBatchBlock(apiMap.get(el)), helper.isStatement(apiMap.get(el))).value(el)).last();
        consumer.consume(model.subModel(map.get(element)));
        doDefault = false;
      }
      else if (option == 6) {
        consumer.consume(model.subModel(null));
        doDefault = false;
      }
      else if (option == 7) {
        E element = JBIterable.from(smallToLarge(map)).filter(el -> helper.isStatement(apiMap.get(el)).value(el)).last();
        // The end is the length of info.file, which for injected SQL is the unescaped copy the
        // model was built from.
        TextRange range = TextRange.create(map.get(element).getStartOffset(), info.file.getTextLength());
        consumer.consume(model.subModel(range));
        doDefault = false;
      }
      else if (map.size() == 1) {
        consumer.consume(model.subModel(ContainerUtil.getFirstItem(map.values())));
        doDefault = false;
      }
      if (!doDefault) return;
      // the code below is default handling
      if (!info.editor.getComponent().isShowing()) return;

      // PSI nodes get standard targets; other node types are wrapped with the traverser API that
      // yields their range and text.
      List<IntroduceTarget> targets = ContainerUtil.mapNotNull(smallToLarge(map), (e) -> e instanceof PsiElement
                                                                                         ? new PsiIntroduceTarget((PsiElement)e)
                                                                                         : new AnyIntroduceTarget<>(e, apiMap.get(e)));
      // Each target is wrapped so PSI ranges go through the injection ranger, or through the
      // natural range when there is none.
      targets = ContainerUtil.map(targets, target -> new MyIntroduceTarget(target, ObjectUtils.notNull(info.ranger, ScopeHighlighter.NATURAL_RANGER)));
      java.util.function.Consumer<? super IntroduceTarget> callback = target -> {
        // getInnerElement returns the same node objects used as map keys, so the map lookup finds
        // the chosen range.
        E element = (E)getInnerElement(target);
        if (element != null) consumer.consume(model.subModel(map.get(element)));
      };
      // The first statement target is preselected; when none is a statement, index 0 is used.
      E selection = (E)JBIterable.from(targets).map(JdbcConsoleProvider::getInnerElement).filter(el -> helper.isStatement(apiMap.get(el)).value(el)).first();
      int sel = selection != null ? JBIterable.from(targets).indexOf(target -> selection.equals(getInnerElement(target))) : 0;
      String linkText = DatabaseBundle.message("statement.chooser.settings.link.text");
      // The link opens the query execution settings page, where the inside and outside options are
      // configured.
      ActionLink label = new ActionLink(new AbstractAction(linkText) {
        @Override
        public void actionPerformed(ActionEvent e) {
          String message = DatabaseBundle.message("settings.execute.in.console");
          ShowSettingsUtilImpl.showSettingsDialog(info.file.getProject(), "database.query.execution", message);
        }
      });
      label.setBorder(JBUI.Borders.empty(1, 2));
      IntroduceTargetChooser.showIntroduceTargetChooser(
        info.editor, targets, callback, DatabaseBundle.message("statement.chooser.header"), label, sel);
    }
  }

  /**
   * Unwraps one level of MyIntroduceTarget and returns the PSI place or the generic node; any
   * other target yields null, which the callback ignores.
   */
  private static @Nullable Object getInnerElement(IntroduceTarget target) {
    if (target instanceof MyIntroduceTarget) target = ((MyIntroduceTarget)target).myDelegate;
    return
      target instanceof PsiIntroduceTarget ? target.getPlace() :
      target instanceof AnyIntroduceTarget ? ((AnyIntroduceTarget<?>)target).myNode :
      null;
  }

  /**
   * Delegates to the wrapped target but computes PSI ranges with the ranger, so highlights land on
   * the injected text and not on the unescaped copy.
   */
  private static class MyIntroduceTarget implements IntroduceTarget {
    final IntroduceTarget myDelegate;
    final NotNullFunction<PsiElement, TextRange> myRanger;

    MyIntroduceTarget(@NotNull IntroduceTarget delegate, NotNullFunction<PsiElement, TextRange> ranger) {
      myDelegate = delegate;
      myRanger = ranger;
    }

    @Override
    public @NotNull TextRange getTextRange() {
      PsiElement place = myDelegate.getPlace();
      return place == null ? myDelegate.getTextRange() : myRanger.fun(place);
    }

    @Override
    public @Nullable PsiElement getPlace() {
      return myDelegate.getPlace();
    }

    @Override
    public @NotNull String render() {
      // Collapses whitespace runs and truncates to 50 characters with an ellipsis, e.g. "SELECT\n
      // *\nFROM t" becomes "SELECT * FROM t".
      return StringUtil.first(myDelegate.render().replaceAll("\\s+", " "), 50, true);
    }

    @Override
    public boolean isValid() {
      return myDelegate.isValid();
    }
  }

  /**
   * Reverses the map's insertion order; callers rely on this for first() and last() in the inside
   * options.
   */
  private static <E> @NotNull List<E> smallToLarge(@NotNull Map<E, TextRange> map) {
    return ContainerUtil.reverse(new ArrayList<>(map.keySet()));
  }

  /**
   * Target for non-PSI nodes. Range and text come from the traverser API; with no place,
   * MyIntroduceTarget falls back to this range.
   */
  private static class AnyIntroduceTarget<E> implements IntroduceTarget {
    final @NotNull E myNode;
    final @NotNull SyntaxTraverser.Api<E> myApi;

    AnyIntroduceTarget(@NotNull E node, @NotNull SyntaxTraverser.Api<E> api) {
      myNode = node;
      myApi = api;
    }

    @Override
    public @NotNull TextRange getTextRange() {
      return myApi.rangeOf(myNode);
    }

    @Override
    public @Nullable PsiElement getPlace() {
      return null;
    }

    @Override
    public @NotNull String render() {
      return myApi.textOf(myNode).toString();
    }

    @Override
    public boolean isValid() {
      return true;
    }
  }

  public static boolean isSqlAtPlace(@Nullable PsiFile file, @Nullable Editor editor) {
    return isSqlAtPlace(file, elementAt(file, null, editor));
  }

  public static boolean isJSAtPlace(@Nullable PsiFile file, @Nullable Editor editor) {
    return isJSAtPlace(file, elementAt(file, null, editor));
  }

  /**
   * True when an injected element's context file is JS, or when the file itself is JS.
   */
  private static boolean isJSAtPlace(@Nullable PsiFile file, @Nullable PsiElement elementAt) {
    return (isInjected(elementAt) && ScriptModelUtilCore.isJSFile(
      PsiTreeUtil.getContextOfType(elementAt, PsiFile.class))
            || ScriptModelUtilCore.isJSFile(file));
  }

  private static boolean isInjected(@Nullable PsiElement elementAt) {
    return elementAt != null && InjectedLanguageUtil.getDocumentWindow(elementAt) != null;
  }

  /**
   * Reads as (injected and inside a SqlFile context) or a SqlFile or a file of SQL type, so a null
   * elementAt still passes for SQL files.
   */
  private static boolean isSqlAtPlace(@Nullable PsiFile file, @Nullable PsiElement elementAt) {
    return isInjected(elementAt) &&
           PsiTreeUtil.getContextOfType(elementAt, SqlFile.class) != null ||
           file instanceof SqlFile || file != null && file.getFileType() == SqlFileType.INSTANCE;
  }


  /**
   * A null file, or no element and no editor, gives offset -1 and a null result, as the contract
   * states.
   */
  @Contract("null, _, _->null; _, null, null->null")
  public static PsiElement elementAt(@Nullable PsiFile file, @Nullable PsiElement element, @Nullable Editor editor) {
    int offset = file == null ? -1 : getOffset(element, editor);
    if (offset < 0) return null;
    if (file instanceof SqlFile) {
      PsiElement e = file.findElementAt(offset);
      // At the end of the text, findElementAt returns null, so one character back is tried; e.g. a
      // caret at 120 in a 120-character file finds the last leaf.
      return e == null && offset != 0 ? file.findElementAt(offset - 1) : e;
    }
    else {
      // Non-SQL files are searched for injected elements without committing the document.
      PsiElement e = InjectedLanguageUtilBase.findElementAtNoCommit(file, offset);
      return e == null && offset != 0 ? InjectedLanguageUtilBase.findElementAtNoCommit(file, offset - 1) : e;
    }
  }

  /**
   * The editor caret takes precedence over the element's start offset.
   */
  private static int getOffset(@Nullable PsiElement element, @Nullable Editor editor) {
    if (editor != null) {
      return editor.getCaretModel().getOffset();
    }
    else if (element != null) {
      return element.getTextRange().getStartOffset();
    }
    else {
      return -1;
    }
  }

  /**
   * After a statement is chosen, all documents are saved, and a disposed editor or invalid console
   * stops the run. For database virtual files, the data source's search path is switched in for
   * the run and restored in finally, even if execution throws.
   */
  public static void doRunQueryInConsole(@NotNull JdbcConsole console,
                                         @NotNull Info info) {
    chooseStatements(info, DatabaseBundle.message("hint.text.nothing.to.run"), true, scriptModel -> {
      FileDocumentManager.getInstance().saveAllDocuments();
      if (Objects.requireNonNull(info.editor).isDisposed()) return;
      if (!console.isValid()) return;

      if (console.beforeExecuteQueries(scriptModel)) {
        VirtualFile file = info.editor.getVirtualFile();

        SearchPath before = null;
        try {
          if (DbImplUtil.isDatabaseVirtualFile(file)) {
            SearchPath searchPath = DatabaseEditorHelperCore.dbSrcSearchPath(console.getProject(), file, false);
            searchPath = DbImplUtil.getAutoSwitchPath(console.getDataSource(), searchPath);
            before = ensureSearchPath(console, searchPath);
          }
          console.executeQueries(info.editor, scriptModel, info.execOption);
        }
        finally {
          // before stays null when no switch was attempted, and a null path causes no switch.
          ensureSearchPath(console, before);
        }
      }
    });
  }

  @Nullable
  private static SearchPath ensureSearchPath(@NotNull JdbcConsole console, @Nullable SearchPath searchPath) {
    SearchPath currentPath = console.getSearchPath();
    if (searchPath != null && !searchPath.equals(currentPath)) {
      console.switchSchema(searchPath, false);
    }
    return currentPath;
  }

  /**
   * A null session means the file should have no console, so it detaches.
   */
  public static @Nullable JdbcConsole reattachConsole(@NotNull Project project, @Nullable DatabaseSession session, @NotNull VirtualFile file) {
    if (session == null) {
      detachConsole(project, file);
      return null;
    }
    else {
      return attachConsole(project, session, file);
    }
  }

  /**
   * Toolbar removal and the presentation refresh happen even when no console was attached.
   */
  public static void detachConsole(@NotNull Project project, @NotNull VirtualFile file) {
    JdbcConsole console = getConsole(project, file);
    if (console != null) {
      Disposer.dispose(console);
    }

    DatabaseEditorHelper.removeConsoleToolbar(project, file);
    updatePresentation(project, file);
  }

  /**
   * Refuses table files, files too large for code insight and invalid files. The previous console
   * is disposed, but its session is passed to the builder as the one being replaced. Its
   * parameters-panel state is migrated, and the mapping refresh and reparse happen asynchronously.
   */
  public static @Nullable JdbcConsole attachConsole(@NotNull Project project,
                                                    @NotNull DatabaseSession session,
                                                    @NotNull VirtualFile file) {
    if (!isItPossibleToAttachConsoleTo(file) || !file.isValid()) return null;

    JdbcConsole oldConsole = getConsole(project, file);
    DatabaseSession oldSession = oldConsole == null ? null : oldConsole.getSession();
    if (oldConsole != null) {
      Disposer.dispose(oldConsole);
    }

    JdbcConsole console = createConsole(project, session, file, oldSession);
    ChooseSchemaAction.scheduleSavedSchemaSwitch(console);
    ShowSqlParametersPanelAction.migrate(oldConsole, console);
    DatabaseEditorHelper.configureConsoleToolbar(project, console, file);
    DataSourcePerFileMappingsImpl.getInstance(project).setMappingAsync(file, session.getConnectionPoint().getDataSource(), () -> {
      updatePresentation(project, file);
    });

    // The console is the transaction's parent disposable, so the dialect update and reparse are
    // tied to its lifetime.
    TransactionGuard.submitTransaction(console, () -> {
      updateSqlDialectMappingIfNeeded(project, file, console);
      FileContentUtilCore.reparseFiles(file);
    });
    return console;
  }

  private static void updatePresentation(@NotNull Project project, @NotNull VirtualFile file) {
    ProjectView.getInstance(project).refresh(ProjectViewUpdateCause.PLUGIN_DBE);
    FileEditorManager.getInstance(project).updateFilePresentation(file);
  }

  /**
   * Only SQL files not already tied to a data source are remapped: scratch files through the
   * scratch mapping and local files through the project dialect mapping. Files in other file
   * systems are left as they are.
   */
  private static void updateSqlDialectMappingIfNeeded(@NotNull Project project,
                                                      @NotNull VirtualFile file,
                                                      @NotNull JdbcConsole console) {
    if (DbVFSUtils.isAssociatedWithDataSource(file)) return;
    if (!(file.getFileType() instanceof SqlFileType)) return;
    SqlLanguageDialect dialect = DbSqlUtilCore.getSqlDialect(console.getDataSource());
    ScratchRootType scratchRootType = ScratchRootType.getInstance();
    if (scratchRootType.containsFile(file)) {
      ScratchFileService.getInstance().getScratchesMapping().setMapping(file, dialect);
    }
    else if (file.isInLocalFileSystem()) {
      updateLocalDialectMapping(project, file, dialect);
    }
  }

  /**
   * The explicit mapping is removed first; a new one is set only if the dialect resolved after
   * removal differs.
   */
  private static void updateLocalDialectMapping(@NotNull Project project,
                                                @NotNull VirtualFile file,
                                                @NotNull SqlLanguageDialect dialect) {
    SqlPsiFacade facade = SqlPsiFacade.getInstance(project);
    facade.removeDialectMapping(file);
    if (facade.getDialectMapping(file) == dialect) return;
    facade.setDialectMapping(file, dialect);
  }

  private static @NotNull JdbcConsole createConsole(@NotNull Project project,
                                                    @NotNull DatabaseSession session,
                                                    @NotNull VirtualFile file,
                                                    @Nullable DatabaseSession oldSession) {
    return JdbcConsole.newConsole(project)
      .fromDataSource(session.getTarget())
      .forFile(file)
      .useSession(session)
      .insteadOf(oldSession)
      .build();
  }

  public static boolean isItPossibleToAttachConsoleTo(@NotNull VirtualFile file) {
    return !(DatabaseEditorUtil.isTableFile(file)
             || SingleRootFileViewProvider.isTooLargeForIntelligence(file));
  }

  public static @Nullable JdbcConsole getValidConsole(@Nullable Project project, @Nullable VirtualFile file) {
    // Returns null when the core lookup yields a console that is not a JdbcConsole.
    return ObjectUtils.tryCast(JdbcConsoleProviderCore.getValidConsole(project, file), JdbcConsole.class);
  }

  public static @Nullable JdbcConsole getConsole(@NotNull Project project, @NotNull VirtualFile file) {
    return ObjectUtils.tryCast(JdbcConsoleProviderCore.getConsole(project, file), JdbcConsole.class);
  }

  /**
   * Saved session info is read in a read action and skipped for invalid or too-large files. A
   * strict entry is resolved with getExactSession, others with getSession.
   */
  public static @Nullable DatabaseSession findOrCreateSession(@Nullable Project project, @Nullable VirtualFile file) {
    if (project == null || file == null) return null;
    GlobalSessionStateListener.@Nullable SavedSession sessionInfo = ReadAction.compute(() -> {
      if (!file.isValid()) return null;
      if (SingleRootFileViewProvider.isTooLargeForIntelligence(file)) return null;
      return GlobalSessionStateListener.getSessionInfo(project, file);
    });
    if (sessionInfo == null) return null;

    LocalDataSource dataSource = sessionInfo.getDataSource();
    String sessionTitle = sessionInfo.getSessionName();
    if (!sessionInfo.getStrict()) {
      return DatabaseSessionManager.getSession(project, dataSource, sessionTitle);
    }
    else {
      return DatabaseSessionManager.getExactSession(project, dataSource, sessionTitle);
    }
  }

  /**
   * originalFile is the file the caret is in; file is that same file, or the unescaped copy for
   * injected SQL. ranger is set only for injected SQL.
   */
  public static class Info {
    public final @NotNull PsiFile originalFile;
    public final @NotNull PsiFile file;
    public final @Nullable EditorEx editor;
    public final @NotNull ScriptModel<?> model;
    public final @NotNull DatabaseSettings.ExecOption execOption;
    public final @Nullable NotNullFunction<PsiElement, TextRange> ranger;

    public Info(@NotNull PsiFile originalFile,
                @NotNull PsiFile file,
                @Nullable EditorEx editor,
                @NotNull ScriptModel<?> model,
                @NotNull DatabaseSettings.ExecOption execOption,
                @Nullable NotNullFunction<PsiElement, TextRange> ranger) {
      this.originalFile = originalFile;
      this.file = file;
      this.model = model;
      this.editor = editor;
      this.execOption = execOption;
      this.ranger = ranger;
    }
  }
}
