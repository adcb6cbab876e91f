/*
 * Edits the user parameter patterns held in DatabaseSettings as a one-column list table. reset
 * puts clones of the saved patterns into a ListTableModel. MyRowRenderer draws each row as one
 * line of editor text, and MyRowEditor writes its changes straight into the row's pattern object.
 * apply copies the non-blank patterns back as clones. A pattern's language scope is a string:
 * stringToLangs parses it into a LangSet, a checkbox-tree popup edits that set, and langsToScope
 * writes it back. Regex errors are cached per row and shown as tooltips and error highlighting.
 */
package com.intellij.database.settings;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.util.TokenPatternCache;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.lang.dtd.DTDLanguage;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorColorsUtil;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.NaturalComparator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CheckboxTree;
import com.intellij.ui.CheckboxTreeBase;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.EditorTextFieldCellRenderer;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.TableUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.table.EditorTextFieldJBTableRowRenderer;
import com.intellij.util.ui.table.JBListTable;
import com.intellij.util.ui.table.JBTableRow;
import com.intellij.util.ui.table.JBTableRowEditor;
import com.intellij.util.ui.table.JBTableRowRenderer;
import com.intellij.util.ui.tree.TreeModelAdapter;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table for {@link UserPatterns.ParameterPattern}.
 * <p>
 * It displays each pattern in a read-only row. In the row editor the pattern itself is
 * edited in a regular {@link EditorTextField} and other attributes like 'insert in scripts' are checkboxes.
 * It validates the patterns and shows errors as tooltips.
 */
public final class UserParametersTable implements ConfigurableUi<DatabaseSettings> {
  /**
   * A bare "*" in a scope string means every language, and langsToScope collapses the scope to
   * just this token when nothing else is set.
   */
  private static final String ANY_ID = "*"; // 'Any language' language id

  /**
   * Number of spaces placed before the pattern in the rendered text; every highlighter range in
   * customizeEditor is shifted by it so the colors line up with the pattern.
   */
  private static final int PATTERN_OFFSET = 1;

  private final JComponent myComponent;
  private final ListTableModel<UserPatterns.@NotNull ParameterPattern> myTableModel;
  /**
   * Index is the row; each pair holds the pattern text the error was computed for and the
   * resulting message. ensureSize keeps the list the same length as the table.
   */
  private final ArrayList<Pair<String, @NlsSafe String>> myPatternErrors = new ArrayList<>();
  private final JBTable myTable;
  /**
   * One lexer highlighter shared by all rows; customizeEditor replaces its text with each row's
   * pattern before reading tokens from it.
   */
  private final LexerEditorHighlighter myHighlighter = createRegExpHighlighter();
  /**
   * The scope popup that is currently shown, or null; disposeContextPopup cancels it.
   */
  private JBPopup myPopup;

  public UserParametersTable(Disposable parent) {
    ColumnInfo<UserPatterns.ParameterPattern, UserPatterns.ParameterPattern> column = createColumnInfo();
    // The toolbar's add action goes through addRow(), so a new row starts as an empty
    // ParameterPattern.
    myTableModel = new ListTableModel<>(column) {
      @Override
      public void addRow() {
        addRow(new UserPatterns.ParameterPattern());
      }
    };
    JBTable table = new JBTable(myTableModel);
    // Lets F2 open the row editor from the keyboard.
    table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "startEditing");
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Every row gets the same renderer and editor instance, so any state they keep must be reset
    // for each row (see customizeEditor and prepareEditor).
    JBListTable listTableDecorator = new JBListTable(table, parent) {
      private final EditorTextFieldJBTableRowRenderer renderer = new MyRowRenderer(parent);
      private final JBTableRowEditor editor = new MyRowEditor();

      @Override
      protected JBTableRowRenderer getRowRenderer(int row) {
        return renderer;
      }

      @Override
      protected JBTableRowEditor getRowEditor(int row) {
        return editor;
      }
    };
    // we use custom editor/renderer - don't show grids
    myTable = listTableDecorator.getTable();
    myTable.setShowGrid(false);
    myTable.setVisibleRowCount(15);
    ToolbarDecorator decorator = ToolbarDecorator.createDecorator(listTableDecorator.getTable())
      .setRemoveActionUpdater(e -> {
        int[] rows = listTableDecorator.getTable().getSelectedRows();
        for (int row : rows) {
          UserPatterns.ParameterPattern pattern = myTableModel.getItem(row);
          if (pattern != null && pattern.id != null) return false;
        }
        return rows.length != 0;
      });
    myComponent = decorator.createPanel();

    // Closes any open scope popup when the settings panel is hidden.
    UiNotifyConnector.installOn(myComponent, new Activatable() {
      @Override
      public void hideNotify() {
        disposeContextPopup();
      }
    });
  }

  /**
   * The single column's value is the whole pattern object, so the renderer and editor read all its
   * fields from it. The header text is a single space.
   */
  private static <T extends UserPatterns.ParameterPattern> ColumnInfo<T, T> createColumnInfo() {
    return new ColumnInfo<>(" ") {
      @Override
      public @Nullable T valueOf(T o) {
        return o;
      }
    };
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void reset(@NotNull DatabaseSettings settings) {
    // Ends any row edit before the items are replaced. The patterns are cloned because the editor
    // writes into the table's objects in place, and the saved settings must stay unchanged until
    // apply.
    TableUtil.stopEditing(myTable);
    List<UserPatterns.ParameterPattern> patterns = settings.getUserPatterns().patterns;
    List<UserPatterns.ParameterPattern> editedPatterns = new ArrayList<>(patterns.size());
    for (UserPatterns.ParameterPattern p : patterns) editedPatterns.add(p.clone());
    myTableModel.setItems(editedPatterns);
  }

  @Override
  public void apply(@NotNull DatabaseSettings settings) {
    // Ends the current row edit before the model is copied back.
    TableUtil.stopEditing(myTable);
    UserPatterns userPatterns = settings.getUserPatterns();
    userPatterns.patterns.clear();
    for (UserPatterns.ParameterPattern p : myTableModel.getItems()) {
      // Blank or whitespace-only rows are dropped instead of being saved.
      if (StringUtil.isEmptyOrSpaces(p.pattern)) continue;
      userPatterns.patterns.add(p.clone());
    }
  }

  @Override
  public boolean isModified(@NotNull DatabaseSettings settings) {
    // A blank row left in the table still counts as a change, because apply drops such rows from
    // the saved list.
    return !Comparing.equal(settings.getUserPatterns().patterns, myTableModel.getItems());
  }

  /**
   * Falls back to plain text when no RegExp language is registered; the row editor uses the
   * returned language's file type.
   */
  static @NotNull Language getRegExpLanguage() {
    Language regexp = Language.findLanguageByID("RegExp");
    return regexp == null ? PlainTextLanguage.INSTANCE : regexp;
  }

  /**
   * Builds a highlighter from the global color scheme for the RegExp language, or for plain text
   * when RegExp is missing. It colors the pattern part of each rendered row.
   */
  private static @NotNull LexerEditorHighlighter createRegExpHighlighter() {
    EditorColorsScheme scheme = EditorColorsUtil.getGlobalOrDefaultColorScheme();
    Language regExp = ObjectUtils.chooseNotNull(Language.findLanguageByID("RegExp"), FileTypes.PLAIN_TEXT.getLanguage());
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(regExp, null, null);
    return new LexerEditorHighlighter(highlighter, scheme);
  }

  /**
   * Language sets ordered by LanguageUtil.LANGUAGE_COMPARATOR.
   */
  private static Set<Language> newSet() {
    return new TreeSet<>(LanguageUtil.LANGUAGE_COMPARATOR);
  }

  /**
   * Length of the longest shown pattern text, where predefined rows count their quoted id. The
   * renderer pads each pattern to this length so the columns after it line up. It is recomputed
   * for every rendered row.
   */
  private int getMaxPatternLength() {
    int max = 0;
    for (UserPatterns.ParameterPattern p : myTableModel.getItems()) {
      max = Math.max(getPatternText(p).length(), max);
    }
    return max;
  }

  /**
   * Appends "included excl. excluded", with Language.ANY shown as allName and both parts sorted
   * naturally. When nothing is included, the first part reads "All". Each part gets a share of the
   * chars budget in proportion to its length, with a minimum of 15 characters.
   */
  @Nls
  private static StringBuilder langsToDisplay(LangSet set, int chars, StringBuilder sb, @Nls String allName) {
    Set<String> s1 = new TreeSet<>(NaturalComparator.INSTANCE);
    s1.addAll(set.included2);
    for (Language l : set.included) s1.add(l == Language.ANY ? allName : l.getID());
    Set<String> s2 = new TreeSet<>(NaturalComparator.INSTANCE);
    s2.addAll(set.excluded2);
    for (Language l : set.excluded) s2.add(l == Language.ANY ? allName : l.getID());

    String str1 = StringUtil.join(s1, ", ");
    String str2 = StringUtil.join(s2, ", ");
    // Worked example: str1 = "JavaScript, Python" (18 chars), str2 empty, chars 30. Then restChars
    // = 18, max1 = 30 and max2 = 15, so the whole of str1 is shown, and since 45 >= 18 no "..." is
    // added.
    int restChars = (StringUtil.isNotEmpty(str1) ? str1 : allName).length() + (StringUtil.isNotEmpty(str2) ? str2.length() : 0);
    int max1 = Math.max(15, chars * str1.length() / restChars);
    int max2 = Math.max(15, chars * str2.length() / restChars);
    sb.append(StringUtil.isNotEmpty(str1) ? StringUtil.first(str1, max1, false) : "All");
    if (StringUtil.isNotEmpty(str2)) sb.append(" excl. ").append(StringUtil.first(str2, max2, false));
    if (max1 + max2 < str1.length() + str2.length()) {
      sb.append("...");
    }
    return sb;
  }

  /**
   * Turns the set back into a comma-separated scope string, with excluded names prefixed by "-".
   * When ANY is included, the unresolved included ids are cleared from the set itself, because ANY
   * already covers them. An empty set gives an empty string, which stringToLangs reads back as
   * ANY. Example: included {ANY} and excluded {SQL} give "*" and "-SQL" joined by a comma.
   */
  private static @NotNull String langsToScope(@NotNull LangSet set) {
    Set<String> s1 = new TreeSet<>(NaturalComparator.INSTANCE);
    if (!set.included.contains(Language.ANY)) s1.addAll(set.included2);
    else set.included2.clear();
    for (Language l : set.included) s1.add(l == Language.ANY ? ANY_ID : l.getID());
    Set<String> s2 = new HashSet<>();
    s2.addAll(set.excluded2);
    for (Language l : set.excluded) s2.add(l == Language.ANY ? ANY_ID : l.getID());
    s1.addAll(s2);
    if (s1.size() == 1 && ANY_ID.equals(ContainerUtil.getFirstItem(s1))) {
      return ANY_ID;
    }
    return StringUtil.join(s1, name -> s2.contains(name) ? "-" + name : name, ",");
  }

  /**
   * Parses a scope string split on whitespace and commas, where a "-" prefix marks an exclusion
   * and an empty string means all languages. The set is cleared first, so it reflects only this
   * string.
   */
  private static void stringToLangs(String string, LangSet set) {
    set.clear();
    if (string.isEmpty()) {
      set.included.add(Language.ANY);
      return;
    }
    for (String s : string.split("[\\s,]+")) {
      boolean exclude = s.startsWith("-");
      Language language = ANY_ID.equals(s) ? Language.ANY : Language.findLanguageByID(exclude ? s.substring(1) : s);
      // Only "*" and registered file languages that can host injections go into the Language sets
      // shown in the popup. Unknown ids, non-file languages, plain text and DTD are kept as raw
      // strings so they survive a round trip. Empty tokens from a leading separator are skipped.
      boolean keepId = language == null || !LanguageUtil.isFileLanguage(language) || !mayHaveInjection(language);
      if (language != Language.ANY && keepId) {
        if (!s.isEmpty()) {
          (exclude ? set.excluded2 : set.included2).add(exclude ? s.substring(1) : s);
        }

      }
      else {
        (exclude ? set.excluded : set.included).add(language);
      }
    }
  }

  /**
   * Parsed form of a pattern's scope. stringToLangs fills it, the popup edits the Language sets
   * through updateSets, and langsToScope serializes it.
   */
  private static class LangSet {
    final Set<Language> included = newSet();
    final Set<Language> excluded = newSet();
    // a language may be in list of included or excluded language but not available or classloaded
    final Set<String> included2 = new TreeSet<>();
    final Set<String> excluded2 = new TreeSet<>();

    public void clear() {
      included.clear();
      excluded.clear();
      included2.clear();
      excluded2.clear();
    }
  }

  /**
   * A single LangSet is reused for every row and refilled from that row's scope each time getText
   * runs.
   */
  private class MyRowRenderer extends EditorTextFieldJBTableRowRenderer {
    LangSet myLanguages = new LangSet();

    MyRowRenderer(Disposable parent) {
      super(null, parent);
    }

    /**
     * Builds the line: offset, padded pattern, placement label, then a language summary sized to
     * whatever panel width is left.
     */
    @Override
    protected String getText(JTable table, int row) {
      int width = myComponent.getWidth();
      UserPatterns.ParameterPattern p = myTableModel.getRowValue(row);

      String text = getPatternText(p);
      StringBuilder sb = new StringBuilder(StringUtil.repeat(" ", PATTERN_OFFSET)).append(text);

      sb.append(StringUtil.repeatSymbol(' ', getMaxPatternLength() - text.length() + PATTERN_OFFSET));

      if (p.inScripts && p.inLiterals) {
        sb.append(DatabaseBundle.message("user.parameter.place.everywhere")).append(" ");
      }
      else if (p.inScripts) {
        sb.append(DatabaseBundle.message("user.parameter.place.in.scripts")).append(" ");
      }
      else if (p.inLiterals) {
        sb.append(DatabaseBundle.message("user.parameter.place.in.literals")).append(" ");
      }
      else {
        sb.append(DatabaseBundle.message("user.parameter.place.disabled")).append("   ");
      }
      sb.append("  ");

      FontMetrics fm = myComponent.getFontMetrics(myComponent.getFont());
      int w0 = fm.charWidth('m') * sb.length();
      int w1 = width - w0;
      // The space left, measured in 'm' widths, minus 20. Example: 600 px panel, 8 px 'm', 30
      // chars so far: w0 = 240, w1 = 360, chars = 360*30/240 - 20 = 25. A negative result still
      // gets the minimum of 15 inside langsToDisplay.
      int chars = w1 * sb.length() / w0 - 20;
      stringToLangs(p.scope, myLanguages);
      String allName = DatabaseBundle.message("user.parameter.in.languages.all");
      langsToDisplay(myLanguages, chars, sb, allName);
      // When the summary ends with allName (all languages, nothing excluded), that text is cut
      // off, so such rows show no language part.
      return StringUtil.trimEnd(sb.toString(), allName);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
      JComponent component = (JComponent)super.getTableCellRendererComponent(table, value, selected, focused, row, column);
      // The row's tooltip is its cached pattern error, or null when there is none.
      component.setToolTipText(getPatternError(row));
      return component;
    }

    @Override
    protected void customizeEditor(@NotNull EditorEx editor, JTable table, Object value, boolean selected, int row, int column) {
      MarkupModelEx mm = editor.getMarkupModel();
      // The editor component is reused for every row, so the previous row's highlighters must be
      // removed first.
      mm.removeAllHighlighters();
      super.customizeEditor(editor, table, value, selected, row, column);
      UserPatterns.ParameterPattern p = myTableModel.getRowValue(row);
      String text = getPatternText(p);
      // Only user patterns are colored by the regex lexer. Predefined rows show a quoted id
      // instead. On a selected row the token styles are kept but recolored to the table's
      // selection colors.
      if (p.id == null) {
        myHighlighter.setText(text);
        HighlighterIterator it = myHighlighter.createIterator(0);
        while (!it.atEnd()) {
          TextAttributes attr = it.getTextAttributes();
          if (selected) {
            attr = TextAttributes.fromFlyweight(
              attr.getFlyweight().withForeground(table.getSelectionForeground()).withBackground(table.getSelectionBackground()));
          }
          mm.addRangeHighlighter(PATTERN_OFFSET + it.getStart(), PATTERN_OFFSET + it.getEnd(), 3000,
                                 attr, HighlighterTargetArea.EXACT_RANGE);
          it.advance();
        }
      }
      // Everything after the pattern (placement label and languages) uses line-comment colors.
      mm.addRangeHighlighter(
        DefaultLanguageHighlighterColors.LINE_COMMENT,
        PATTERN_OFFSET + text.length(),
        editor.getDocument().getTextLength(),
        3000, HighlighterTargetArea.EXACT_RANGE);

      String error = getPatternError(row);
      if (error != null) {
        // Layer 5000 puts the error style above the token colors on layer 3000.
        mm.addRangeHighlighter(
          CodeInsightColors.ERRORS_ATTRIBUTES,
          PATTERN_OFFSET, PATTERN_OFFSET + text.length(),
          5000, HighlighterTargetArea.EXACT_RANGE);
      }
    }

    @Override
    protected @NotNull EditorTextFieldCellRenderer.RendererComponent createRendererComponent(@Nullable Project project,
                                                                                             @Nullable Language language,
                                                                                             boolean useFontFromLaF) {
      return new EditorTextFieldCellRenderer.SimpleRendererComponent(project, language, useFontFromLaF);
    }
  }

  /**
   * One editor serves all rows. prepareEditor binds p to the row's own pattern object, and the
   * listeners write changes into p at once, so there is no separate commit step. The p != null
   * checks cover events that arrive before any row has been prepared.
   */
  private class MyRowEditor extends JBTableRowEditor implements HyperlinkListener {
    LangSet myLanguages = new LangSet();
    UserPatterns.ParameterPattern p;
    EditorTextField myTextField;
    JBCheckBox myScriptsCheckBox;
    JBCheckBox myLiteralsCheckBox;
    HyperlinkLabel myScopeLink;

    /**
     * Lays out two lines: a pattern label with the text field, then the two checkboxes and the
     * scope link.
     */
    private MyRowEditor() {
      myTextField = new EditorTextField("",
                                        ProjectManager.getInstance().getDefaultProject(),
                                        getRegExpLanguage().getAssociatedFileType());
      myTextField.addSettingsProvider(this::customizeSettings);
      myScriptsCheckBox = new JBCheckBox(DatabaseBundle.message("checkbox.in.scripts"));
      myLiteralsCheckBox = new JBCheckBox(DatabaseBundle.message("checkbox.in.literals"));
      myScopeLink = new HyperlinkLabel("", getBackground());

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      JPanel p1 = new JPanel();
      JPanel p2 = new JPanel();
      p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
      p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
      add(Box.createVerticalStrut(5));
      add(p1);
      add(Box.createVerticalStrut(5));
      add(p2);
      add(Box.createVerticalStrut(5));
      add(Box.createVerticalGlue());

      p1.add(Box.createHorizontalStrut(10));
      p1.add(new JBLabel(DatabaseBundle.message("label.pattern")));
      p1.add(Box.createHorizontalStrut(5));
      p1.add(myTextField);
      p1.add(Box.createHorizontalStrut(5));
      p1.add(Box.createHorizontalGlue());

      p2.add(myScriptsCheckBox);
      p2.add(Box.createHorizontalStrut(5));
      p2.add(myLiteralsCheckBox);
      p2.add(Box.createHorizontalStrut(10));
      p2.add(myScopeLink);
      p2.add(Box.createHorizontalGlue());

      myScopeLink.addHyperlinkListener(this);
      myScopeLink.setAlignmentX(1);

      myScriptsCheckBox.addActionListener(e -> {
        if (p != null) {
          p.inScripts = myScriptsCheckBox.isSelected();
        }
      });

      myLiteralsCheckBox.addActionListener(e -> {
        if (p != null) {
          p.inLiterals = myLiteralsCheckBox.isSelected();
        }
      });

      myTextField.addDocumentListener(new DocumentListener() {
        @Override
        public void documentChanged(@NotNull DocumentEvent e) {
          if (p != null) {
            p.pattern = myTextField.getText();
          }
        }
      });
      // Every component except the pattern field gets the list hover background.
      for (Component c : UIUtil.uiTraverser(this).expandAndFilter(c -> c != myTextField)) {
        c.setBackground(JBUI.CurrentTheme.List.Hover.background(true));
      }
    }

    /**
     * Runs for each editor the field creates, and again from prepareEditor. Predefined rows get
     * the "predefined" tooltip, and other rows get an empty one.
     */
    public void customizeSettings(Editor editor) {
      if (editor != null) {
        editor.getContentComponent().setToolTipText(p.id != null ? DatabaseBundle.message("predefined") : "");
      }
    }

    /**
     * Predefined rows cannot change their pattern text or scope, but their checkboxes stay
     * enabled. setSelected does not fire action listeners, so loading the checkboxes does not
     * write back into p.
     */
    @Override
    public void prepareEditor(JTable table, int row) {
      p = myTableModel.getRowValue(row);

      myTextField.setText(p.pattern);
      boolean predefined = p.id != null;
      myTextField.setEnabled(!predefined);
      myScopeLink.setEnabled(!predefined);
      customizeSettings(myTextField.getEditor());
      myScriptsCheckBox.setSelected(p.inScripts);
      myLiteralsCheckBox.setSelected(p.inLiterals);
      // The scope is parsed here so that the link text and a later popup start from this row's
      // value.
      stringToLangs(p.scope, myLanguages);

      updateLinkText(myScopeLink);
    }

    @Override
    public JBTableRow getValue() {
      // Returns the edited object itself for every column, since the edits were already applied to
      // it.
      return column -> p;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      return myTextField.getFocusTarget();
    }

    @Override
    public JComponent @NotNull [] getFocusableComponents() {
      // Also sets the focus order used when moving through the editor.
      return new JComponent[]{myTextField.getFocusTarget(), myScriptsCheckBox, myLiteralsCheckBox, myScopeLink};
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
      invokePopup((HyperlinkLabel)e.getSource());
    }

    private void invokePopup(HyperlinkLabel source) {
      // Clicking the link while the popup is open closes it instead of opening a second one.
      if (disposeContextPopup()) return;
      stringToLangs(p.scope, myLanguages);
      UserParametersTable.this.invokePopup(source, myLanguages, () -> onPopupChanged(source));
    }

    private void onPopupChanged(HyperlinkLabel source) {
      // Every checkbox toggle in the popup rewrites the row's scope and the link text at once.
      p.scope = langsToScope(myLanguages);
      updateLinkText(source);
    }

    private void updateLinkText(HyperlinkLabel source) {
      String allName = DatabaseBundle.message("user.parameter.in.languages.all");
      // Uses a fixed 30-character budget. A summary that is exactly allName (everything included,
      // nothing excluded) is replaced by a dedicated all-languages label.
      String text = langsToDisplay(myLanguages, 30, new StringBuilder(), allName).toString();
      source.setHyperlinkText(allName.equals(text) ? DatabaseBundle.message("link.label.all.languages") : text);
    }
  }

  /**
   * Returns true only when a visible popup was closed; the row editor uses this to decide whether
   * a click should close the popup instead of opening one.
   */
  private boolean disposeContextPopup() {
    if (myPopup != null && myPopup.isVisible()) {
      myPopup.cancel();
      myPopup = null;
      return true;
    }
    return false;
  }

  private void invokePopup(JComponent sourceComponent, LangSet set, Runnable onChange) {
    JPanel content = createPopupContent(set, onChange);
    JTree tree = UIUtil.uiTraverser(content).filter(JTree.class).first();
    // The tree is the popup's preferred focus component, and the popup's size is remembered under
    // a key derived from this class.
    myPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, tree)
      .setResizable(true)
      .setDimensionServiceKey(null, this.getClass() + ".Popup", false)
      .createPopup();
    myPopup.setRequestFocus(true);
    myPopup.addListener(new JBPopupListener() {
      @Override
      public void onClosed(@NotNull LightweightWindowEvent event) {
        // Closing the popup also ends the row edit.
        TableUtil.stopEditing(myTable);
      }
    });
    myPopup.showUnderneathOf(sourceComponent);
  }

  /**
   * Keeps only checked nodes; used to expand the tree down to them.
   */
  private static final Condition<CheckedTreeNode> CHECKED_NODE = o -> o.isChecked();

  /**
   * Plain text and DTD are the only languages treated as unable to host injections. They are left
   * out of the popup tree and kept as raw ids by stringToLangs.
   */
  static boolean mayHaveInjection(Language l) {
    return l != PlainTextLanguage.INSTANCE && l != DTDLanguage.INSTANCE;
  }

  @NlsContexts.Tooltip
  private @Nullable String getPatternError(int row) {
    // The row's error is recomputed only when its pattern text differs from the text that was
    // cached. A row outside the table gets a generic error message.
    ensureSize();
    if (row >= 0 && row < myPatternErrors.size()) {
      Pair<String, @NlsSafe String> cached = myPatternErrors.get(row);
      UserPatterns.ParameterPattern p = myTableModel.getRowValue(row);
      if (cached == null || !Objects.equals(cached.first, p.pattern)) {
        myPatternErrors.set(row, cached = Pair.create(p.pattern, TokenPatternCache.getPatternError(p.pattern)));
      }
      return cached.second;
    }
    return DatabaseBundle.message("tooltip.error");
  }

  /**
   * Trims the cache to the row count, or pads it with nulls. Example: 3 cached entries and 2 rows
   * clears the last entry. Entries that shift after a removal are keyed by pattern text, so stale
   * ones are recomputed.
   */
  private void ensureSize() {
    int nSize = myTableModel.getRowCount();
    int size = myPatternErrors.size();
    myPatternErrors.ensureCapacity(nSize);
    if (size >= nSize) {
      myPatternErrors.subList(nSize, size).clear();
    }
    else {
      while (size++ < nSize) {
        myPatternErrors.add(null);
      }
    }
  }

  /**
   * Builds a checkbox tree rooted at a Language.ANY node. Each language that can host injections
   * hangs under its base language, or under the root if it has none. The initial check marks come
   * from the set's included and excluded languages.
   */
  private static JPanel createPopupContent(LangSet set, Runnable onChange) {
    List<Language> languages = new ArrayList<>(LanguageUtil.getFileLanguages());
    for (Iterator<Language> it = languages.iterator(); it.hasNext(); ) {
      if (!mayHaveInjection(it.next())) it.remove();
    }
    JPanel panel = new JPanel(new BorderLayout());
    MultiMap<Language, Language> hierarchy = MultiMap.createLinkedSet();
    for (Language language : languages) {
      hierarchy.putValue(ObjectUtils.notNull(language.getBaseLanguage(), Language.ANY), language);
    }
    CheckedTreeNode root = new CheckedTreeNode(Language.ANY);
    CheckboxTree tree = new CheckboxTree(new CheckboxTreeBase.CheckboxTreeCellRenderer(true, false) {
      @Override
      public void customizeRenderer(
        JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {
        Language o = (Language)((DefaultMutableTreeNode)value).getUserObject();
        getTextRenderer().append(o == Language.ANY ? DatabaseBundle.message("languages") : o.getDisplayName());
      }
    }, root, new CheckboxTreeBase.CheckPolicy(true, true, false, false));
    tree.setModel(new DefaultTreeModel(root) {
      @Override
      public void valueForPathChanged(TreePath path, Object o) {
        super.valueForPathChanged(path, o);
        updateSets(tree, set);
        onChange.run();
      }
    });

    tree.getModel().addTreeModelListener(new TreeModelAdapter() {});
    tree.setVisibleRowCount(20);
    tree.setRootVisible(true);


    Map<Language, CheckedTreeNode> nodeMap = new HashMap<>();
    nodeMap.put(Language.ANY, root);
    root.setChecked(set.included.contains(Language.ANY));
    // addLanguage also creates nodes for each language's base-language chain, checked when they
    // are in the included set.
    for (Language l : languages) addLanguage(nodeMap, l, set);

    for (Language parent : hierarchy.keySet()) {
      for (Language child : hierarchy.get(parent)) {
        nodeMap.get(parent).add(nodeMap.get(child));
      }
    }

    // A node whose parent is checked becomes checked unless it is explicitly excluded, so an
    // included parent implies its children.
    for (CheckedTreeNode node : traverser(root).filter(CheckedTreeNode.class)) {
      Language l = (Language)node.getUserObject();
      if (!node.isChecked() && !set.excluded.contains(l) &&
          node.getParent() != null && ((CheckedTreeNode)node.getParent()).isChecked()) {
        node.setChecked(true);
      }
    }
    ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(root);

    // Expands the parent path of each checked node so every check mark is visible when the popup
    // opens.
    for (CheckedTreeNode node : traverser(root).filter(CheckedTreeNode.class).filter(CHECKED_NODE)) {
      tree.expandPath(new TreePath(node.getPath()).getParentPath());
    }
    panel.add(ScrollPaneFactory.createScrollPane(tree));
    return panel;
  }

  /**
   * Skips null and languages that already have a node, so each language gets exactly one node and
   * the recursion ends at the top of the base-language chain.
   */
  private static void addLanguage(Map<Language, CheckedTreeNode> nodeMap, @Nullable Language l, LangSet set) {
    if (l == null || nodeMap.containsKey(l)) return;
    CheckedTreeNode node = new CheckedTreeNode(l);
    node.setChecked(set.included.contains(l));
    nodeMap.put(l, node);
    addLanguage(nodeMap, l.getBaseLanguage(), set);
  }

  /**
   * Records only the nodes that differ from their parent: checked under an unchecked parent goes
   * to included, unchecked under a checked parent goes to excluded. The root is compared against
   * false. Example: root checked and SQL unchecked gives included {ANY}, excluded {SQL}. The
   * raw-id sets are left untouched.
   */
  private static void updateSets(CheckboxTree tree, LangSet set) {
    set.included.clear();
    set.excluded.clear();
    JBTreeTraverser<TreeNode> traverser = traverser(((TreeNode)tree.getModel().getRoot()));
    for (CheckedTreeNode node : traverser.filter(CheckedTreeNode.class)) {
      Language l = (Language)node.getUserObject();
      boolean parentChecked = l != Language.ANY && ((CheckedTreeNode)node.getParent()).isChecked();
      if (node.isChecked() != parentChecked) (node.isChecked() ? set.included : set.excluded).add(l);
    }
  }

  @SuppressWarnings("unchecked")
  private static JBTreeTraverser<TreeNode> traverser(TreeNode root) {
    // Lists each node's children by index through getChildAt.
    return JBTreeTraverser.from((TreeNode node) -> {
      int count = node.getChildCount();
      return JBIterable.generate(0, o -> o + 1).take(count).transform(node::getChildAt);
    }).withRoot(root);
  }

  private static String getPatternText(UserPatterns.ParameterPattern p) {
    // Predefined patterns display their id in double quotes instead of the pattern text, e.g. id
    // abc shows as "abc".
    return p.id == null ? p.pattern : "\"" + p.id + '"';
  }
}
