/*
 * Keeps a database command-line tool's invocation in sync between option components and a
 * free-text arguments editor, along with an executable path field and a run-target panel. When a
 * component changes, its arguments are rewritten inside the text, and the whitespace is collapsed.
 * After that, every other component re-reads the text. When the user edits the text, each
 * component either takes the lexemes it recognises or is reset. The `myBusy` flag, checked in
 * `runProtected`, stops the model's own text edits from coming back in as user edits. Components,
 * properties and the decorator are created and restored in a fixed order in the constructor.
 */
package com.intellij.database.cli;

import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.component.CliPathTextFieldWithBrowseButton;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DbUIUtil;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.MinusculeMatcher;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.HideableTitledPanel;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.TextFieldWithAutoCompletion.StringsCompletionProvider;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.text.matching.MatchingMode;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.cli.CliContextDescriptor.Operation.COMPONENT_CHANGED;
import static com.intellij.database.cli.CliContextDescriptor.Operation.TEXT_CHANGED;
import static com.intellij.database.cli.CliContextDescriptor.Operation.UNKNOWN;
import static com.intellij.database.cli.lexer.DbCliTokenType.SYNTHETIC;
import static com.intellij.openapi.util.Ref.create;
import static com.intellij.openapi.util.text.StringUtil.trim;
import static com.intellij.psi.codeStyle.NameUtil.buildMatcher;
import static com.intellij.util.containers.ContainerUtil.emptyList;

public class CliModel implements Disposable {
  /**
   * Top inset, in unscaled pixels, that separates the arguments editor from the settings panel
   * above it.
   */
  private static final int INSET = 10;
  private final LocalDataSource myDataSource;
  private final List<CliComponent> myComponents;
  private final CliConfiguration myConfiguration;
  private final CliPanelDecorator myPanelDecorator;
  private final CliPathTextFieldWithBrowseButton myExecutableField;
  private final TextFieldWithAutoCompletion<String> myArgumentsField;
  private final HideableTitledPanel myPanel;
  private final CliProperties myProperties;
  /**
   * Argument names passed to lexeme filtering. The list starts empty and is rebuilt only by
   * `setVariants`.
   */
  private List<String> myParameterizable;
  /**
   * Set only while `runProtected` runs a task. Document events that arrive meanwhile are dropped.
   */
  private boolean myBusy;

  public CliModel(@NotNull Project project,
                  @NotNull Collection<DbElement> elements,
                  @NotNull CliConfiguration configuration,
                  @Nullable LocalDataSource dataSource) {
    // Steps below run in order: default path, listeners, restored properties, sanitized text,
    // component configuration, then run target and component initialization. Listeners are
    // attached before the text is set, so the `runProtected` wrappers are what keep these setup
    // edits from triggering `stateChanged`.
    myDataSource = dataSource;
    myConfiguration = configuration;
    myComponents = configuration.createComponents(this);
    myProperties = new CliProperties(configuration, this);
    Disposer.register(this, myProperties);
    myPanel = new HideableTitledPanel(DatabaseBundle.message("database.cli.integration.options.panel.title"));
    myPanel.setOn(true);
    myParameterizable = emptyList();
    myArgumentsField = new TextFieldWithAutoCompletion<>(project, new MyCompletionProvider(configuration.getInfoMap()), true, null);
    myArgumentsField.setBorder(IdeBorderFactory.createEmptyBorder(JBUI.insets(INSET, 0, 0, 0)));
    myExecutableField = new CliPathTextFieldWithBrowseButton(this, target -> target.createExecutableFileChooserDescriptor());
    myPanelDecorator = new CliPanelDecorator(myExecutableField, myComponents, project);
    setPathToExecutable(myConfiguration.getDefaultSearchPath() == null ? "" : myConfiguration.getDefaultSearchPath());
    configureComponents();
    myProperties.restore();
    myArgumentsField.setText(configuration.sanitizeArguments(elements, myArgumentsField.getText()));
    // The configuration's parameterizable arguments are used here because `myParameterizable` is
    // still empty until `setVariants` is called.
    List<CliLexeme> lexemes = DbCliUtil.filteredLexemes(myArgumentsField.getText(), myConfiguration.getParameterizableArguments());
    CliContextDescriptor state = new CliContextDescriptor(lexemes, UNKNOWN);
    List<CliComponent> configured = new ArrayList<>();
    // Only components whose `configure` returns true are collected, and only those are written
    // back into the text on the next line.
    runProtected(() -> myComponents.stream().filter(c -> c.configure(elements, state)).forEach(configured::add));
    // This runs as a separate protected call, so the `setText` inside `componentsChanged` finds
    // `myBusy` set and does not re-parse the text into the components.
    runProtected(() -> componentsChanged(ContainerUtil.toArray(configured, CliComponent[]::new)));
    Disposer.register(this, myPanelDecorator);
    myProperties.restoreRunTarget();
    myComponents.forEach(c -> c.initialize(myPanelDecorator));
    myExecutableField.updateFileDescriptor();
    myPanelDecorator.addRunTargetChangeListener(() -> myExecutableField.updateFileDescriptor());
  }

  public void store() {
    myProperties.store();
  }

  /**
   * Builds a new wrapper panel on every call, with the decorator's settings on top and the
   * arguments editor filling the center.
   */
  public @NotNull JComponent getComponent() {
    JComponent settingsPanel = myPanelDecorator.getComponent();
    JPanel panel = new JPanel(new BorderLayout());

    panel.add(settingsPanel, BorderLayout.NORTH);
    panel.add(myArgumentsField, BorderLayout.CENTER);

    return panel;
  }

  public @NotNull CliContextDescriptor getContext() {
    // Parses with the current `myParameterizable`, unlike the constructor, which uses the
    // configuration's own list.
    return new CliContextDescriptor(DbCliUtil.filteredLexemes(myArgumentsField.getText(), myParameterizable), UNKNOWN);
  }

  public boolean isExpanded() {
    return myPanel.isExpanded();
  }

  public void setExpanded(boolean expanded) {
    // Toggles only when the state differs, so setting the current state leaves the panel
    // untouched.
    if (myPanel.isExpanded() != expanded) myPanel.setOn(expanded);
  }

  public void restoreRunTarget(@NotNull String providerId, @NotNull PropertiesComponent properties, @NotNull String keyPrefix) {
    myPanelDecorator.setRunTargetInfo(providerId, properties, keyPrefix);
  }

  public @NotNull String getCommand() {
    return myArgumentsField.getText();
  }

  public @NotNull CliConfiguration getConfiguration() {
    return myConfiguration;
  }

  public @NotNull List<CliComponent> getCliComponents() {
    return myComponents;
  }

  public @NotNull String getPathToExecutable() {
    // Surrounding whitespace is trimmed. The field's own text keeps it.
    return trim(myExecutableField.getText());
  }

  public void setPathToExecutable(@NotNull String path) {
    myExecutableField.setText(path);
    myProperties.storeVariants();
  }

  public void setCommand(@NotNull String command) {
    myArgumentsField.setText(command);
  }

  public void setVariants(@NotNull List<String> variants) {
    List<String> tweaked = myConfiguration.tweakAutocompletion(variants);
    // Variants ending in "=" become parameterizable names with the "=" removed, so "--host=" adds
    // "--host". The configuration's fixed names are appended after them.
    myParameterizable = JBIterable.from(tweaked)
      .filter(s -> s.endsWith("="))
      .transform(s -> s.substring(0, s.length() - 1))
      .append(myConfiguration.getParameterizableArguments()).toList();
    // The editor still completes the full tweaked list, "=" included.
    myArgumentsField.setVariants(tweaked);
  }

  public @NotNull List<String> getParameterizable() {
    return myParameterizable;
  }

  public @NotNull JComponent getPreferredFocusableComponent() {
    return myExecutableField;
  }

  public @NotNull JComponent getCommandComponent() {
    return myArgumentsField.getFocusTarget();
  }

  public @NotNull String getExecutableCommand() {
    // The quoted path, one space, then the arguments text exactly as typed.
    return DbCliUtil.quote(getPathToExecutable()) + " " + getCommand();
  }

  public @Nullable LocalDataSource getDataSource() {
    return myDataSource;
  }

  public @NotNull CliRunTarget getRunTarget() {
    return myPanelDecorator.getRunTarget();
  }

  private void configureComponents() {
    // A component change first rewrites the text synchronously. Later on the UI queue it tidies
    // whitespace and lets the other components re-read the result, skipping the source.
    Consumer<CliComponent> consumer = source -> runProtected(() -> {
      componentChanged(source);
      DbUIUtil.invokeLater(() -> updateFromText(source));
    });
    myComponents.forEach(c -> c.addListener(consumer));
    myExecutableField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        // Any edit of the executable path, including the one made by `setPathToExecutable`, also
        // stores variants.
        myProperties.storeVariants();
      }
    });
    myArgumentsField.setFontInheritedFromLAF(false);
    // Turns the single-line completion field into a multi-line editor with soft wraps and both
    // scrollbars.
    myArgumentsField.addSettingsProvider(editor -> {
      editor.setEmbeddedIntoDialogWrapper(true);
      editor.getSettings().setWheelFontChangeEnabled(true);
      editor.setHorizontalScrollbarVisible(true);
      editor.setVerticalScrollbarVisible(true);
      editor.getSettings().setUseSoftWraps(true);
      editor.setOneLineMode(false);
    });
    myArgumentsField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull com.intellij.openapi.editor.event.DocumentEvent e) {
        // User edits go to every component. While the model is editing the text itself, `myBusy`
        // makes this call do nothing.
        runProtected(CliModel.this::stateChanged);
      }
    });
  }

  private void updateFromText(@NotNull CliComponent source) {
    // Wrapped so that the `setText` in `clearWhitespaces` does not trigger a second `stateChanged`
    // through the document listener.
    runProtected(() -> {
      clearWhitespaces();
      stateChanged(source);
    });
  }

  private void clearWhitespaces() {
    myArgumentsField.setText(clearWhitespaces(myArgumentsField.getText()));
  }

  /**
   * Keeps the first lexeme of each run of whitespace or bad lexemes and drops the rest. For
   * example, [-u, WS, WS, root] becomes [-u, WS, root]. A leading run is also kept, because
   * `delimited` starts false.
   */
  private static @NotNull String clearWhitespaces(@NotNull String s) {
    List<CliLexeme> lexemes = DbCliUtil.rawLexemes(s);
    List<CliLexeme> filtered = new ArrayList<>();
    boolean delimited = false;
    for (CliLexeme lexeme : lexemes) {
      if (delimited && lexeme.isWhitespaceOrBad()) {
        continue;
      }
      delimited = lexeme.isWhitespaceOrBad();
      filtered.add(lexeme);
    }
    return StringUtil.join(filtered, CliLexeme::getText, "");
  }

  private void stateChanged() {
    stateChanged(null);
  }

  /**
   * Components that recognise none of the lexemes are reset. The excluded component is neither
   * updated nor reset.
   */
  private void stateChanged(@Nullable CliComponent exclude) {
    String text = myArgumentsField.getText();
    List<CliLexeme> lexemes = DbCliUtil.filteredLexemes(text, myParameterizable);
    CliContextDescriptor state = new CliContextDescriptor(lexemes, TEXT_CHANGED);
    for (CliComponent component : myComponents) {
      if (component == exclude) {
        continue;
      }
      if (processComponent(component, state, text, lexemes)) {
        continue;
      }
      component.reset(state);
    }
  }

  private static boolean processComponent(@NotNull CliComponent component,
                                          @NotNull CliContextDescriptor state,
                                          @NotNull String text,
                                          @NotNull List<CliLexeme> lexemes) {
    Ref<Boolean> changed = create(false);
    // Every consecutive (current, next) lexeme pair is offered to the component. Each pair it
    // claims updates the component's state, and the result is true if it claimed at least one.
    DbCliUtil.iterateOverLexemes(text, lexemes, (cur, next) -> {
      if (!component.isMyLexeme(text, cur, next, state)) {
        return;
      }
      component.changeState(text, cur, next, state);
      changed.set(true);
    });
    return changed.get().booleanValue();
  }

  private void componentChanged(@NotNull CliComponent component) {
    componentsChanged(component);
  }

  private void componentsChanged(@NotNull CliComponent... components) {
    // The text is trimmed before rewriting, then runs of whitespace are collapsed once after all
    // sources have been applied.
    String text = trim(myArgumentsField.getText());
    myArgumentsField.setText(clearWhitespaces(changeCommand(text, components)));
  }

  private @NotNull String changeCommand(@NotNull String text, @NotNull CliComponent... sources) {
    // Edits are applied to the raw lexemes, which include whitespace, so spacing outside the
    // replaced ranges is kept. The filtered list is used only to locate each component's
    // arguments.
    List<CliLexeme> rawLexemes = new ArrayList<>(DbCliUtil.rawLexemes(text));
    List<CliLexeme> lexemes = DbCliUtil.filterLexemes(rawLexemes, myParameterizable);
    CliContextDescriptor cd = new CliContextDescriptor(lexemes, COMPONENT_CHANGED);
    // Pairs for every source are computed before anything is removed, so they all refer to offsets
    // in the original text. The LinkedHashMap keeps source order, and a source passed twice is
    // processed once.
    Map<CliComponent, List<Pair<CliLexeme, CliLexeme>>> map = new LinkedHashMap<>();
    for (CliComponent component : sources) {
      map.put(component, DbCliUtil.lexemePairs(cd, lexemes, text, component));
    }
    for (CliComponent component : map.keySet()) {
      List<Pair<CliLexeme, CliLexeme>> pairs = map.get(component);
      if (pairs.isEmpty()) {
        // A component with no arguments in the text gets a new one appended at the end.
        rawLexemes.add(DbCliUtil.createLexeme(component, cd));
        continue;
      }
      int min = Integer.MAX_VALUE;
      for (Pair<CliLexeme, CliLexeme> pair : pairs) {
        // A pair that removes nothing returns -1, which makes `min` -1 and sends `insertArgument`
        // to the append branch.
        int idx = removeAllBetween(rawLexemes, pair);
        min = Math.min(idx, min);
      }
      insertArgument(rawLexemes, cd, component, min);
    }
    return StringUtil.join(rawLexemes, CliLexeme::getText, "");
  }

  /**
   * Removes lexemes whose start offset lies in the half-open range from the first lexeme's start
   * to the second's start, so the second lexeme stays. For example, starts [0, 3, 4, 9] with the
   * pair (3, 9) removes the lexemes at 3 and 4 and returns 1.
   */
  private static int removeAllBetween(@NotNull List<CliLexeme> lexemes, @NotNull Pair<CliLexeme, CliLexeme> pair) {
    int start = pair.getFirst().getStart();
    int end = pair.getSecond().getStart();
    Iterator<CliLexeme> iterator = lexemes.iterator();
    int idx = -1;

    while (iterator.hasNext()) {
      CliLexeme next = iterator.next();
      int nextStart = next.getStart();
      // Lexemes of type `SYNTHETIC` are kept even inside the range.
      if (next.getType() != SYNTHETIC && nextStart >= start && nextStart < end) {
        if (idx == -1) {
          // The index is taken before the first removal, so it is where the replacement should go.
          // Later removals do not shift it.
          idx = lexemes.indexOf(next);
        }
        iterator.remove();
      }
    }
    return idx;
  }

  // Guards against re-entrant updates caused by the text changes made here
  private void runProtected(@NotNull Runnable runnable) {
    // Nested calls are dropped, not queued. Resetting the flag in finally keeps an exception from
    // blocking all later updates.
    if (myBusy) {
      return;
    }

    try {
      myBusy = true;
      runnable.run();
    }
    finally {
      myBusy = false;
    }
  }


  @Override
  public void dispose() {
  }

  private static void insertArgument(@NotNull List<CliLexeme> lexemes,
                                     @NotNull CliContextDescriptor cd,
                                     @NotNull CliComponent source,
                                     int idx) {
    // An in-place insert needs a valid index below the list size. Otherwise, or when the component
    // asks for it, the argument is appended and built without the extra flag.
    if (!source.isAppendInTheEnd(cd) && idx != -1 && idx < lexemes.size()) {
      lexemes.add(idx, DbCliUtil.createLexeme(source, cd, true));
      return;
    }
    lexemes.add(DbCliUtil.createLexeme(source, cd));
  }

  /**
   * Accepts a completion variant when it starts with the typed prefix or matches it through the
   * IDE's case-insensitive name matcher. For example, "hst" could match "--host" without being a
   * plain prefix.
   */
  private static class MyPrefixMatcher extends PlainPrefixMatcher {
    private final MinusculeMatcher myMatcher;

    protected MyPrefixMatcher(String prefix) {
      super(prefix);
      myMatcher = buildMatcher(prefix, MatchingMode.IGNORE_CASE);
    }

    @Override
    public boolean prefixMatches(@NotNull String name) {
      return super.prefixMatches(name) || myMatcher.matches(name);
    }

    @Override
    public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
      // Returns the same matcher type, so completion keeps the looser matching as the prefix
      // grows.
      return new MyPrefixMatcher(prefix);
    }
  }


  /**
   * Starts with no variants, which arrive later through `setVariants` on the field. Each variant's
   * type text is looked up in the configuration's info map.
   */
  private static class MyCompletionProvider extends StringsCompletionProvider {
    private final Map<String, String> myInfoMap;

    MyCompletionProvider(@NotNull Map<String, String> infoMap) {
      super(emptyList(), null);
      myInfoMap = infoMap;
    }

    @Override
    protected @Nullable String getTypeText(@NotNull String item) {
      // Variants missing from the map return null and show no type text.
      return myInfoMap.get(item);
    }

    @Override
    public @Nullable PrefixMatcher createPrefixMatcher(@NotNull String prefix) {
      return new MyPrefixMatcher(prefix);
    }
  }
}
