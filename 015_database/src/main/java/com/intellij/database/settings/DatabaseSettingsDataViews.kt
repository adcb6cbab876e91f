/*
 * Builds the settings page for data grids, with each control bound to the DatabaseSettings
 * instance through getter/setter pairs or property references, so the inherited apply, reset and
 * isModified copy values between the widgets and the settings. The three overrides also pass
 * through to an optional appearance panel, and apply then notifies listeners of both settings
 * classes. The number and date-time pattern rows share one helper that builds a checkbox, a
 * pattern field and a live preview. The two zoned previews store their refresh lambdas in class
 * fields so that edits in the time zone field can redraw them. The isResetting flag is true only
 * while reset runs and is handed to produceAppearanceSettings as a lambda.
 */
package com.intellij.database.settings

import com.intellij.database.DataGridBundle
import com.intellij.database.DatabaseBundle
import com.intellij.database.util.TimeZoneTextField
import com.intellij.database.util.common.zoneIdOrNull
import com.intellij.ide.DataManager
import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.MouseShortcut
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.validation.validationErrorIf
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.text
import com.intellij.ui.dsl.builder.textValidation
import com.intellij.ui.dsl.listCellRenderer.listCellRenderer
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.PlatformUtils

import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.OffsetTime
import java.time.ZoneId
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.TemporalAccessor
import java.util.concurrent.atomic.AtomicReference

import javax.swing.JEditorPane
import javax.swing.event.DocumentEvent

import kotlin.reflect.KMutableProperty0

/**
 * Every control on the page is bound to the one DatabaseSettings instance that createPanel reads,
 * so the inherited apply and reset work against that object.
 */
internal class DatabaseSettingsDataViews
  : BoundSearchableConfigurable(
  IdeBundle.message("configurable.DatabaseSettingsConfigurable.DataViews.display.name"), "preferences.database.dataViews", "database.data.views") {
  // Set only inside reset. The finally block clears it even when a reset step throws, so the
  // lambda given to produceAppearanceSettings never sees a stale true.
  private var isResetting = false
  // Stays null unless createPanel takes the DataGrip branch. Every use goes through a safe call,
  // so in other products apply, reset and isModified skip the custom font panel.
  private var appearanceComponents: AppearanceComponents? = null

  // False when there are no appearance components or no font checkbox. The comparison with true
  // turns the nullable chain into a plain Boolean.
  private val useCustomFont: Boolean
    get() = appearanceComponents?.useCustomFontCell?.component?.isSelected == true

  // Both start as no-ops. appendFormatControls replaces each one with a lambda that re-renders the
  // matching zoned preview, and until then refreshZonedPreviews does nothing.
  var refreshZonedTimePreview: () -> Unit = {}
  var refreshZonedDateTimePreview: () -> Unit = {}

  // Assigned in appendTimeZoneFormatControls. currentTimeZone checks isInitialized, so it can be
  // read before createPanel has built this field.
  private lateinit var timeZoneField: TimeZoneTextField

  companion object {
    /**
     * Both shortcuts are a single left click, one with Alt held and one without. They only supply
     * the labels of the two radio buttons that choose how a column is added to ORDER BY.
     */
    private val ALT_CLICK_SHORTCUT = MouseShortcut(MouseEvent.BUTTON1, InputEvent.ALT_DOWN_MASK, 1)
    private val CLICK_SHORTCUT = MouseShortcut(MouseEvent.BUTTON1, 0, 1)
  }

  // super.apply writes every bound cell into the settings first. The custom font panel is applied
  // next with the current checkbox state, and the listeners of both settings classes are notified
  // last, so they read the new values.
  override fun apply() {
    super.apply()
    appearanceComponents?.customFontOptionsPanel?.apply(useCustomFont)
    DatabaseSettings.fireSettingsChanged()
    DataGridAppearanceSettingsImpl.fireSettingsChanged()
  }

  // Reports a change when any bound cell differs, or when the custom font panel differs when
  // judged against the checkbox as it is now.
  override fun isModified(): Boolean {
    return super.isModified() || appearanceComponents?.customFontOptionsPanel?.isModified(useCustomFont) == true
  }

  // The flag wraps both the bound reset and the font panel reset, so code reached through the
  // appearance lambda can tell a reset apart from a user edit.
  override fun reset() {
    try {
      isResetting = true
      super.reset()
      appearanceComponents?.customFontOptionsPanel?.reset()
    }
    finally {
      isResetting = false
    }
  }


  // The settings are read once here, and every getter and setter below captures this instance.
  override fun createPanel(): DialogPanel {
    val settings = DatabaseSettings.getSettings()
    lateinit var pagingDisplayModeComboBox: Cell<ComboBox<DataGridSettings.PagingDisplayMode>>
    return panel {
      group(DatabaseBundle.message("settings.limitations")) {
        row {
          // The page size field next to this checkbox is enabled only while the box is checked.
          // Unchecking it keeps the stored size but greys out the field.
          val limitPageSizeTo = checkBox(DatabaseBundle.message("settings.limit.page.size.to"))
            .bindSelected(LimitPageSizeGetter(settings),
                          LimitPageSizeSetter(settings))
            .gap(RightGap.SMALL)
          // Accepts only 1 through Int.MAX_VALUE, so zero, negative or non-numeric input is
          // rejected. PARENT_GRID lines up the columns of this row with its sibling rows.
          positiveIntTextField()
            .bindIntText(PageSizeGetter(settings),
                         PageSizeSetter(settings))
            .enabledIf(limitPageSizeTo.selected)
        }.layout(RowLayout.PARENT_GRID)
        row(DatabaseBundle.message("settings.result.set.pre.fetch.size")) {
          positiveIntTextField()
            .bindIntText(PrefetchSizeGetter(settings),
                         PrefetchSizeSetter(settings))
        }.layout(RowLayout.PARENT_GRID)
        row(DatabaseBundle.message("settings.filter.history.size")) {
          positiveIntTextField()
            .bindIntText(FiltersHistorySizeGetter(settings),
                         FiltersHistorySizeSetter(settings))
        }.layout(RowLayout.PARENT_GRID)
        row(DataGridBundle.message("settings.maximum.number.of.bytes.per.value")) {
          positiveIntTextField()
            .bindIntText(BytesLimitPerValueGetter(settings),
                         BytesLimitPerValueSetter(settings))
        }.layout(RowLayout.PARENT_GRID)
        row {
          // Works like the page size row: the row count stays stored, but its field is disabled
          // while this box is unchecked.
          val showFirst = checkBox(DatabaseBundle.message("settings.show.first"))
            .bindSelected(LoadSlowDocumentationGetter(settings),
                          LoadSlowDocumentationSetter(settings))
            .gap(RightGap.SMALL)
          positiveIntTextField()
            .bindIntText(PreviewRowsGetter(settings),
                         PreviewRowsSetter(settings))
            .gap(RightGap.SMALL)
            .enabledIf(showFirst.selected)
          label(DatabaseBundle.message("settings.data.rows.in.documentation"))
        }
      }
      group(DatabaseBundle.message("settings.controls.customization")) {
        row {
          checkBox(DatabaseBundle.message("settings.enable.paging.in.in.editor.results.by.default"))
            .bindSelected(EnablePagingInInEditorResultsByDefaultGetter(settings),
                          EnablePagingInInEditorResultsByDefaultSetter(settings))
        }
        row(DatabaseBundle.message("settings.grid.floating.paging.position")) {
          // Offers exactly four modes in a fixed order. The combo box is bound through a getter
          // and a lambda setter instead of a property reference.
          pagingDisplayModeComboBox =
            comboBox(
              listOf(
                DataGridSettings.PagingDisplayMode.GRID_CENTER_FLOATING,
                DataGridSettings.PagingDisplayMode.GRID_LEFT_FLOATING,
                DataGridSettings.PagingDisplayMode.GRID_RIGHT_FLOATING,
                DataGridSettings.PagingDisplayMode.DATA_EDITOR_TOOLBAR
              ),
              listCellRenderer {
                // The renderer shows a null value as empty text, and each mode as its own bundle
                // message.
                text(
                  when (value) {
                    null -> ""
                    DataGridSettings.PagingDisplayMode.GRID_CENTER_FLOATING -> DatabaseBundle.message("settings.grid.floating.paging.position.grid.bottom.floating")
                    DataGridSettings.PagingDisplayMode.GRID_LEFT_FLOATING -> DatabaseBundle.message("settings.grid.floating.paging.position.grid.left.floating")
                    DataGridSettings.PagingDisplayMode.GRID_RIGHT_FLOATING -> DatabaseBundle.message("settings.grid.floating.paging.position.grid.right.floating")
                    DataGridSettings.PagingDisplayMode.DATA_EDITOR_TOOLBAR -> DatabaseBundle.message("settings.grid.floating.paging.position.data.editor.toolbar")
                  }
                )
              }
            ).bindItem(PagingDisplayModeGetter(settings)) {
              // An empty selection is ignored, so the stored mode stays as it was.
              if (it != null) {
                settings.setPagingDisplayMode(it)
              }
            }
        }
        // Declared before the row so that the next row can make its checkbox depend on this one.
        lateinit var showQuickActionPopupToolbar: Cell<JBCheckBox>
        row {
          // Checked means the floating toolbar is shown, so the stored "disable" flag is inverted
          showQuickActionPopupToolbar = checkBox(DatabaseBundle.message("settings.disable.grid.floating.toolbar"))
            .bindSelected({ !settings.isDisableGridFloatingToolbar }) { settings.setDisableGridFloatingToolbar(!it) }
        }
        row {
          // An empty label takes the first cell of the row before the customization checkbox.
          label("")
          // Can only be toggled while the floating toolbar box above is checked, but its stored
          // value is kept when that box is unchecked.
          checkBox(DatabaseBundle.message("settings.enable.grid.floating.toolbar.customization"))
            .bindSelected(FloatingToolbarCustomizableGetter(settings),
                          FloatingToolbarCustomizableSetter(settings))
            .enabledIf(showQuickActionPopupToolbar.selected)
        }
      }
      group(DatabaseBundle.message("settings.data.presentation")) {
        // Only DataGrip builds the appearance rows on this page. Other products show a link to a
        // separate page instead, and appearanceComponents stays null.
        if (PlatformUtils.isDataGrip()) {
          appearanceComponents = produceAppearanceSettings(DataGridAppearanceSettings.getSettings(), { isResetting })
        }
        else {
          row {
            label(DatabaseBundle.message("settings.settings.were.moved"))
            // The link looks up the Settings dialog from the data context of the clicked link and
            // selects the page with that id. If there is no dialog, the safe call does nothing.
            link(DatabaseBundle.message("settings.data.views.appearance")) { e ->
              val settingsDialog = Settings.KEY.getData(DataManager.getInstance().getDataContext(e.source as ActionLink))
              settingsDialog?.select(settingsDialog.find("database.data.views.appearance"))
            }
          }
        }
        row {
          label(DatabaseBundle.message("settings.automatically.transpose.tables"))
          // Three transpose modes. The renderer shows an empty string for a null value, and the
          // setter below drops null.
          comboBox(listOf(DataGridSettings.AutoTransposeMode.NEVER,
                          DataGridSettings.AutoTransposeMode.ONE_ROW,
                          DataGridSettings.AutoTransposeMode.ALWAYS), textListCellRenderer("") { mode ->
            when (mode) {
              DataGridSettings.AutoTransposeMode.NEVER -> DatabaseBundle.message("settings.automatically.transpose.tables.never")
              DataGridSettings.AutoTransposeMode.ONE_ROW -> DatabaseBundle.message("settings.automatically.transpose.tables.if.one.row")
              DataGridSettings.AutoTransposeMode.ALWAYS -> DatabaseBundle.message("settings.automatically.transpose.tables.always")
            }
          }).bindItem(AutoTransposeModeGetter(settings)) {
            // A null selection leaves the stored transpose mode unchanged.
            if (it != null) {
              settings.setAutoTransposeMode(it)
            }
          }
        }.layout(RowLayout.PARENT_GRID)
        // Each binary column type (text, UUID) has its own independent checkbox under one label.
        // Both can be on at once.
        buttonsGroup {
          row {
            label(DatabaseBundle.message("settings.detect.binary.values"))
            checkBox(DataGridBundle.message("action.Console.TableResult.DisplayType.Text.text"))
              .bindSelected(DetectTextInBinaryColumnsGetter(settings),
                            DetectTextInBinaryColumnsSetter(settings))
            checkBox(DataGridBundle.message("action.Console.TableResult.DisplayType.UUID.text"))
              .bindSelected(DetectUUIDInBinaryColumnsGetter(settings),
                            DetectUUIDInBinaryColumnsSetter(settings))
          }
        }
        row {
          checkBox(DatabaseBundle.message("settings.enable.local.filter.by.default"))
            .bindSelected(EnableLocalFilterByDefaultGetter(settings),
                          EnableLocalFilterByDefaultSetter(settings))
        }
        row {
          checkBox(DatabaseBundle.message("settings.enable.immediate.completion.in.grid.text.cells"))
            .bindSelected(EnableImmediateCompletionInGridCellsGetter(settings),
                          EnableImmediateCompletionInGridCellsSetter(settings))
        }
        row {
          checkBox(DatabaseBundle.message("settings.data.show.geo.as.binary"))
            .bindSelected(ShowGeoAsBinaryGetter(settings),
                          ShowGeoAsBinarySetter(settings))
        }
        // The array-as-text option exists only when this registry flag is on, which is false by
        // default. Otherwise there is no row and the stored value is left as it is.
        if (Registry.`is`("database.new.arrays.editor", false)) {
          row {
            checkBox(DatabaseBundle.message("settings.data.edit.array.as.text"))
              .bindSelected(EditArrayAsTextGetter(settings),
                            EditArrayAsTextSetter(settings))
          }
        }
        // Runs before the date-time group, so timeZoneField is assigned before the zoned previews
        // first ask for the zone.
        appendTimeZoneFormatControls(settings)

        group(DatabaseBundle.message("settings.number.formats")) {
          // These three cells are handed to the number format helper, so both its validation and
          // its preview use the separators typed here.
          lateinit var decimalSeparatorField: Cell<JBTextField>
          lateinit var useGroupingCheckBox: Cell<JBCheckBox>
          lateinit var groupSeparatorField: Cell<JBTextField>
          row {
            browserLink(DatabaseBundle.message("number.format.number.patterns"),
                        "https://docs.oracle.com/javase/7/docs/api/java/text/DecimalFormat.html")
          }
          row {
            label(DatabaseBundle.message("settings.number.decimal.separator"))
            // Must be exactly one character. An empty field or a field with two or more characters
            // fails validation.
            decimalSeparatorField = textField()
              .bindText(settings::decimalSeparator)
              .textValidation(validationErrorIf<String>(DatabaseBundle.message("settings.number.decimal.separator.validation")) { it.length != 1 })
          }
          row {
            useGroupingCheckBox = checkBox(DatabaseBundle.message("settings.number.grouping.separator"))
              .bindSelected(settings::numberGroupingEnabled)
          }
          row {
            // May be empty or one character. It is enabled only while grouping is checked, and an
            // empty value falls back to a space in the preview.
            groupSeparatorField = textField()
              .bindText(settings::numberGroupingSeparator)
              .textValidation(validationErrorIf<String>(DatabaseBundle.message("settings.number.grouping.separator.validation")) { it.length > 1 })
              .enabledIf(useGroupingCheckBox.selected)
          }
          row {
            label(DatabaseBundle.message("settings.number.infinity"))
            textField().bindText(settings::infinity)
          }
          row {
            label(DatabaseBundle.message("settings.number.nan"))
            textField().bindText(settings::nan)
          }
          // The preview formats the fixed sample 123456789.123456 with the custom pattern and the
          // separators above.
          appendNumberFormatControls(
            "number.format.use.custom.pattern",
            settings::numberPatternEnabled,
            settings::numberPattern,
            decimalSeparatorField,
            useGroupingCheckBox,
            groupSeparatorField
          ) { 123456789.123456 }
        }

        group(DatabaseBundle.message("settings.date.time.formats")) {
          row {
            browserLink(IdeBundle.message("date.format.date.patterns"),
                        "https://docs.oracle.com/javase/7/docs/api/java/text/SimpleDateFormat.html")
          }
          // Each sample lambda runs on every refresh, so the preview shows the current moment, not
          // the time the panel was created.
          appendDateTimeFormatControls("time.format.use.custom.datetime",
                                       settings::dateTimePatternEnabled,
                                       settings::dateTimePattern) { LocalDateTime.now() }
          // Passes the field reference so the helper can store its refresh lambda there.
          // refreshZonedPreviews can then redraw this row when the zone changes.
          appendDateTimeFormatControls("time.format.use.custom.zoned.datetime",
                                       settings::zonedDateTimePatternEnabled,
                                       settings::zonedDateTimePattern,
                                       this@DatabaseSettingsDataViews::refreshZonedDateTimePreview) { newZonedDateTime() }
          appendDateTimeFormatControls("time.format.use.custom.time",
                                       settings::timePatternEnabled,
                                       settings::timePattern) { LocalTime.now() }
          appendDateTimeFormatControls("time.format.use.custom.zoned.time",
                                       settings::zonedTimePatternEnabled,
                                       settings::zonedTimePattern,
                                       this@DatabaseSettingsDataViews::refreshZonedTimePreview) { newZonedTime() }
          appendDateTimeFormatControls("time.format.use.custom.date",
                                       settings::datePatternEnabled,
                                       settings::datePattern) { LocalDate.now() }
          // Runs after both zoned helpers have installed their lambdas, so both previews are
          // redrawn with the zone that is current at this point.
          refreshZonedPreviews()
        }
      }
      group(DatabaseBundle.message("settings.data.sorting")) {
        lateinit var sortViaOrderBy: Cell<JBCheckBox>

        row {
          sortViaOrderBy = checkBox(DatabaseBundle.message("settings.sort.via.order.by"))
            .bindSelected(SortViaOrderByGetter(settings),
                          SortViaOrderBySetter(settings))
        }
        lateinit var sortTables: Cell<JBCheckBox>
        row {
          sortTables = checkBox(DatabaseBundle.message("settings.automatically.sort.tables"))
            .bindSelected(SortTablesGetter(settings),
                          SortTablesSetter(settings))
            .enabledIf(sortViaOrderBy.selected)
        }
        // Clearing the ORDER BY option also clears automatic table sorting. Otherwise the disabled
        // box could keep a true value that apply would save.
        sortViaOrderBy.selected.addListener { if (!it) sortTables.selected(false) }
        // The radio group is bound to one Boolean: true means ascending, false means descending.
        // Both buttons are enabled only while automatic sorting is checked.
        buttonsGroup(indent = true) {
          row {
            radioButton(DatabaseBundle.message("settings.automatically.sort.tables.asc"), true)
              .enabledIf(sortTables.selected)
            radioButton(DatabaseBundle.message("settings.automatically.sort.tables.desc"), false)
              .enabledIf(sortTables.selected)
          }
        }.bind(TableOrderingAscGetter(settings),
               TableOrderingAscSetter(settings))
        // True selects Alt+click and false selects a plain click as the gesture that adds a column
        // to ORDER BY.
        buttonsGroup(DatabaseBundle.message("settings.add.column.to.order.by")) {
          row {
            radioButton(KeymapUtil.getMouseShortcutText(ALT_CLICK_SHORTCUT), true)
            radioButton(KeymapUtil.getMouseShortcutText(CLICK_SHORTCUT), false)
          }
        }.bind(AddToSortViaAltClickGetter(settings),
               AddToSortViaAltClickSetter(settings))
      }
      group(DatabaseBundle.message("settings.data.modification")) {
        row {
          checkBox(DatabaseBundle.message("settings.submit.changes.immediately"))
            .bindSelected(SubmitImmediatelyGetter(settings),
                          SubmitImmediatelySetter(settings))
        }
        row {
          checkBox(DatabaseBundle.message("settings.enable.edit.sql.joins"))
            .bindSelected(EnableEditSqlJoinsGetter(settings),
                          EnableEditSqlJoinsSetter(settings))
        }
        row {
          checkBox(DatabaseBundle.message("settings.enable.show.preview.sql.joins"))
            .bindSelected(EnableShowPreviewForSqlJoinsGetter(settings),
                          EnableShowPreviewForSqlJoinsSetter(settings))
        }
      }
      group(DatabaseBundle.message("settings.data.urls.click")) {
        buttonsGroup(DatabaseBundle.message("settings.data.urls.allow.click.section.title")) {
          row {
            checkBox(DatabaseBundle.message("settings.data.urls.allow.click.on.https.url"))
              .bindSelected(OpeningOfHttpsLinksAllowedGetter(settings),
                            OpeningOfHttpsLinksAllowedSetter(settings))
          }
          row {
            checkBox(DatabaseBundle.message("settings.data.urls.allow.click.on.http.url"))
              .bindSelected(OpeningOfHttpLinksAllowedGetter(settings),
                            OpeningOfHttpLinksAllowedSetter(settings))
          }
          row {
            checkBox(DatabaseBundle.message("settings.data.urls.allow.click.on.local.file.url"))
              .bindSelected(OpeningOfLocalFileUrlsAllowedGetter(settings),
                            OpeningOfLocalFileUrlsAllowedSetter(settings))
          }
        }
        row {
          checkBox(DatabaseBundle.message("settings.data.urls.open.as.http"))
            .bindSelected(WebUrlWithoutProtocolAssumedHttpGetter(settings),
                          WebUrlWithoutProtocolAssumedHttpSetter(settings))
        }
      }
    }
  }

  // Adds a checkbox row and an indented row holding a pattern field and a preview. The indented
  // row is enabled only while the checkbox is checked. validatePattern returns null for a valid
  // pattern or else an error message. That message is shown as the user types, and it is thrown as
  // ConfigurationException when the settings are applied, which stops apply. refresh redraws the
  // preview from the field text.
  private fun Panel.appendFormatControls(
    labelKey: String,
    enabledProperty: KMutableProperty0<Boolean>,
    patternProperty: KMutableProperty0<String>,
    previewRefresherProperty: KMutableProperty0<() -> Unit>? = null,
    validatePattern: (String) -> String?,
    refresh: (Cell<JBTextField>, Cell<JEditorPane>) -> Unit,
  ) {
    lateinit var useCustomFormatCheckBox: Cell<JBCheckBox>
    // The two holders let lambdas created before the cells exist reach them later, once set has
    // been called.
    val formatField = AtomicReference<Cell<JBTextField>?>()
    val previewField = AtomicReference<Cell<JEditorPane>?>()
    row {
      useCustomFormatCheckBox = checkBox(DatabaseBundle.message(labelKey)).bindSelected({ enabledProperty.get() }) {
        // Checks the text currently in the pattern field before the enabled flag is stored, so an
        // invalid pattern makes apply fail.
        validatePattern(formatField.get()!!.component.text)?.let { message -> throw ConfigurationException(message) }
        enabledProperty.set(it)
      }
    }
    indent {
      row {
        formatField.set(
          textField()
            .bindText({ patternProperty.get() }) {
              // Only the stored enabled flag decides whether the pattern is saved. While it is
              // false, edits to the pattern are dropped.
              if (enabledProperty.get()) {
                validatePattern(it)?.let { message -> throw ConfigurationException(message) }
                patternProperty.set(it)
              }
            }
            .columns(16).validationOnInput { field ->
              validatePattern(field.text)?.let { message -> error(message) }
            }
            .applyToComponent {
              // Redraws the preview on every text change. The preview cell is set within this same
              // row, before any user typing can fire the listener.
              document.addDocumentListener(object : DocumentAdapter() {
                override fun textChanged(e: DocumentEvent) = refresh(formatField.get()!!, previewField.get()!!)
              })
            }
        )
        // The preview uses an unlimited line length, so long formatted output stays on one line.
        previewField.set(comment("", Int.MAX_VALUE))
      }
    }.enabledIf(useCustomFormatCheckBox.selected)
    // Both holders are filled by now, so the first preview render is safe to run here.
    refresh(formatField.get()!!, previewField.get()!!)
    // Stores the refresh lambda only for callers that pass a property. In this class those are the
    // zoned date-time and zoned time rows.
    previewRefresherProperty?.set { refresh(formatField.get()!!, previewField.get()!!) }
  }

  private fun Panel.appendNumberFormatControls(
    labelKey: String,
    enabledProperty: KMutableProperty0<Boolean>,
    patternProperty: KMutableProperty0<String>,
    decimalSeparatorField: Cell<JBTextField>,
    useGroupingCheckBox: Cell<JBCheckBox>,
    groupSeparatorField: Cell<JBTextField>,
    previewRefresherProperty: KMutableProperty0<() -> Unit>? = null,
    sample: () -> Number,
  ) {
    // The number variant passes the separator fields both to validation and to the preview, so
    // both read the pattern with the same symbols.
    appendFormatControls(labelKey, enabledProperty, patternProperty, previewRefresherProperty,
                         { validateNumberPattern(it, decimalSeparatorField, groupSeparatorField) }) { formatField, previewField ->
      updateNumberFormatCommentField(formatField, previewField, decimalSeparatorField, useGroupingCheckBox, groupSeparatorField, sample)
    }
  }

  private fun Panel.appendDateTimeFormatControls(
    labelKey: String,
    enabledProperty: KMutableProperty0<Boolean>,
    patternProperty: KMutableProperty0<String>,
    previewRefresherProperty: KMutableProperty0<() -> Unit>? = null,
    sample: () -> TemporalAccessor,
  ) {
    // The date variant validates with validateDatePattern and renders the preview from the sample
    // supplied by the caller.
    appendFormatControls(labelKey, enabledProperty, patternProperty, previewRefresherProperty, ::validateDatePattern) { formatField, previewField ->
      updateDateTimeFormatCommentField(formatField, previewField, sample)
    }
  }

  // Adds the time zone row, keeps its field in timeZoneField, and ties edits in it to the zoned
  // previews.
  private fun Panel.appendTimeZoneFormatControls(settings: DatabaseSettings) {
    row(DatabaseBundle.message("time.format.time.zone")) {
      // The field is created for the default project, because this page is not tied to any open
      // project.
      timeZoneField = TimeZoneTextField.create(ProjectManager.getInstance().defaultProject)
      // Copies text between the field and formattingTimeZone. The setter rejects an unknown zone
      // with ConfigurationException, and a blank value passes.
      cell(timeZoneField)
        .bind({ field -> field.text }, { field, value -> field.text = value },
              MutableProperty({ settings.formattingTimeZone }) { value ->
                validateTimeZone(value!!)?.let { message -> throw ConfigurationException(message) }
                settings.formattingTimeZone = value
              })
        .validationOnInput { field -> validateTimeZone(field.text)?.let { message -> error(message) } }
        .applyToComponent {
          // This listens on the editor document of the text field, not on a Swing document, and
          // redraws both zoned previews after each edit.
          timeZoneField.document.addDocumentListener(object : com.intellij.openapi.editor.event.DocumentListener {
            override fun documentChanged(event: com.intellij.openapi.editor.event.DocumentEvent) = refreshZonedPreviews()
          })
        }
        .component
    }
  }

  // The lower bound of 1 is what makes the page size, prefetch size, history size, byte limit and
  // preview row fields reject zero.
  private fun Row.positiveIntTextField(): Cell<JBTextField> =
    intTextField(1..Int.MAX_VALUE)

  // The SimpleDateFormat constructor throws IllegalArgumentException for a bad pattern, so a null
  // result means the pattern was accepted.
  private fun validateDatePattern(pattern: String): String? =
    try {
      SimpleDateFormat(pattern)
      null
    }
    catch (e: IllegalArgumentException) {
      IdeBundle.message("date.format.error.invalid.pattern", e.message)
    }

  // Reads the pattern as the number preview does, with the separators of the fields.
  private fun validateNumberPattern(pattern: String, decimalSeparatorField: Cell<JBTextField>,
                                    groupSeparatorField: Cell<JBTextField>): String? =
    try {
      val format = DecimalFormat()
      val symbols = format.decimalFormatSymbols
      // An empty field falls back to a space for grouping and a dot for the decimal separator, the
      // same fallbacks the preview uses.
      symbols.groupingSeparator = groupSeparatorField.component.text.firstOrNull() ?: ' '
      symbols.decimalSeparator = decimalSeparatorField.component.text.firstOrNull() ?: '.'
      format.decimalFormatSymbols = symbols
      // A localized pattern uses the custom symbols. For example, with decimal ',' and grouping
      // '.', the pattern "#.##0,00" means groups of three and two decimals.
      format.applyLocalizedPattern(pattern)
      null
    }
    catch (e: IllegalArgumentException) {
      IdeBundle.message("date.format.error.invalid.pattern", e.message)
    }

  // A blank zone is valid and leaves the default zone in use. Any other text must resolve through
  // zoneIdOrNull.
  private fun validateTimeZone(zoneId: String): String? =
    if (zoneId.isBlank()) null
    else if (zoneIdOrNull(zoneId) == null) DatabaseBundle.message("time.format.error.invalid.time.zone", zoneId)
    else null

  // Null when the field has not been created yet, is disabled, or holds text that is not a zone.
  // Callers then fall back to the system zone.
  private val currentTimeZone: ZoneId?
    get() =
      if (!::timeZoneField.isInitialized) null
      else if (timeZoneField.isEnabled) zoneIdOrNull(timeZoneField.text)
      else null

  // Uses an offset type so that patterns with offset letters can render. With a null zone it takes
  // the system default.
  private fun newZonedTime(): OffsetTime {
    val zoneId = currentTimeZone
    return if (zoneId != null) OffsetTime.now(zoneId) else OffsetTime.now()
  }

  // Same zone fallback as newZonedTime, but with a date part for the zoned date-time preview.
  private fun newZonedDateTime(): OffsetDateTime {
    val zoneId = currentTimeZone
    return if (zoneId != null) OffsetDateTime.now(zoneId) else OffsetDateTime.now()
  }

  // Builds a fresh DecimalFormat on every call from the current grouping checkbox and separator
  // fields, and then formats the sample. Any exception becomes the error message shown in the
  // preview.
  private inline fun updateNumberFormatCommentField(
    formatField: Cell<JBTextField>,
    previewField: Cell<JEditorPane>,
    decimalSeparatorField: Cell<JBTextField>,
    useGroupingCheckBox: Cell<JBCheckBox>,
    groupSeparatorField: Cell<JBTextField>,
    sample: () -> Number,
  ) {
    val str =
      try {
        val format = DecimalFormat()
        val symbols = format.decimalFormatSymbols
        // Grouping follows the checkbox live, even before apply stores it.
        format.isGroupingUsed = useGroupingCheckBox.component.isSelected
        symbols.groupingSeparator = groupSeparatorField.component.text.firstOrNull() ?: ' '
        symbols.decimalSeparator = decimalSeparatorField.component.text.firstOrNull() ?: '.'
        format.decimalFormatSymbols = symbols
        format.applyLocalizedPattern(formatField.component.text)
        format.format(sample.invoke())
      }
      catch (e: Exception) {
        IdeBundle.message("date.format.error.invalid.pattern", e.message)
      }
    // The output is escaped because the preview pane shows markup, so characters such as < in a
    // pattern appear as written.
    previewField.text(StringUtil.escapeXmlEntities(str))
  }

  private inline fun updateDateTimeFormatCommentField(formatField: Cell<JBTextField>, previewField: Cell<JEditorPane>,
                                                      sample: () -> TemporalAccessor) {
    val string =
      try {
        // The formatter is rebuilt from the field text on every call. A pattern that needs a field
        // the sample lacks, such as an offset letter applied to LocalTime, throws, and the preview
        // then shows the error.
        DateTimeFormatterBuilder()
          .appendPattern(formatField.component.text)
          .toFormatter()
          .format(sample())
      }
      catch (e: Exception) {
        IdeBundle.message("date.format.error.invalid.pattern", e.message)
      }
    // Escaped for the same reason as the number preview.
    previewField.text(StringUtil.escapeXmlEntities(string))
  }

  // Called when the time zone text changes and once at the end of the date-time group. Each call
  // invokes whichever refresh lambdas are installed at that moment.
  internal fun refreshZonedPreviews() {
    refreshZonedTimePreview()
    refreshZonedDateTimePreview()
  }
}
