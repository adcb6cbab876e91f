/*
 * Builds and redraws the per-editor "multispot" overlay for the problem highlight under the mouse
 * or the single caret: secondary-spot highlighters with inline labels, an optional connection
 * highlighter, and an inline description inlay at the primary problem. The event entry points run
 * a retrieval lambda inside a read action that waits for committed documents. That lambda turns a
 * HighlightInfo into a MultispotHighlightingInfo, and then into MultispotHighlightingInfoData with
 * an optional navigate fix. The result is passed as the block of a withContext call on the EDT
 * dispatcher. The drawn overlay is kept in the editor's user data, and each redraw disposes the
 * previous one before building a new one. Two shared counters decide whether the connection
 * question-mark hint is still needed.
 */
package org.ixbetec.ide.highlight.multispot

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.daemon.DaemonBundle
import com.intellij.codeInsight.daemon.impl.BackgroundUpdateHighlightersUtil
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.template.impl.TemplateManagerUtilBase
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.InlayModel
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.SmartPointerManager
import com.intellij.util.IJSwingUtilities
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.lazyPub
import com.intellij.util.ui.Html
import com.intellij.util.ui.UIUtil
import java.awt.Component
import java.awt.KeyboardFocusManager
import javax.accessibility.Accessible
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.ixbetec.ide.highlight.multispot.RsMultispotUtil.MultispotHighlightingInfoData.Companion.toData
import org.ixbetec.ide.highlight.multispot.lifetime.RsMultispotConnectionRenderer
import org.ixbetec.ide.highlight.multispot.lifetime.RsMultispotHighlightingConnectionTooltipService
import org.ixbetec.ide.settings.RsCodeInsightSettings
import org.ixbetec.ide.settings.RsCodeInsightSettings.InlineHintsStyle
import org.ixbetec.ide.statistics.RsCounterUsagesCollector
import org.ixbetec.lang.core.psi.RsFile
import org.ixbetec.lang.core.psi.ext.endOffset
import org.ixbetec.lang.core.psi.ext.startOffset
import org.ixbetec.lang.utils.SecondarySpot
import org.ixbetec.openapiext.toPsiFile

/**
 * Holds no per-editor fields of its own: editor and highlighter state lives in user data through
 * the delegates below, while the two question-mark counters are shared by all editors.
 */
object RsMultispotUtil {
    private val LOG = logger<RsMultispotUtil>()

    /**
     * Data-class equality matters: a redraw is skipped when a newly retrieved info equals the one
     * already drawn, and settingsState is part of that comparison, so changing inline-hint
     * settings makes otherwise identical infos differ and forces a rebuild.
     */
    data class MultispotHighlightingInfo(
        val description: String?,
        val originalHighlightInfo: HighlightInfo,
        val errorCode: String?,
        val isFromExternalLinter: Boolean,
        val secondarySpotInfos: List<SecondarySpotInfo>,
        val connectionInfo: ConnectionInfo?,
        val settingsState: SettingsState,
    )

    /**
     * The fields are private and only take part in equality; each style is null when its show flag
     * is off, so turning a flag on or off or switching a style yields an unequal snapshot.
     */
    data class SettingsState(
        private val errors: InlineHintsStyle?,
        private val warnings: InlineHintsStyle?,
        private val explanations: InlineHintsStyle?,
    ) {
        companion object {
            /**
             * Reads the settings at the moment of retrieval, so the snapshot matches what the
             * redraw will read from the same settings.
             */
            fun create(): SettingsState {
                val settings = RsCodeInsightSettings.getInstance()
                return SettingsState(
                    errors = if (settings.showInlineErrorDescriptions) settings.inlineErrorDescriptionsStyle else null,
                    warnings = if (settings.showInlineWarningDescriptions) settings.inlineWarningDescriptionsStyle else null,
                    explanations = if (settings.showInlineExplanations) settings.inlineExplanationsStyle else null,
                )
            }
        }
    }

    /**
     * Document offsets captured at retrieval time, plus the label text drawn as an inlay at
     * startOffset.
     */
    data class SecondarySpotInfo(val startOffset: Int, val endOffset: Int, val description: String)

    /**
     * firstOffset and secondOffset are the start offsets of the two connected spots, and error is
     * the primary highlight's start offset; minOffset and maxOffset order them, so first 40 and
     * second 12 give a highlighter over 12..40.
     */
    data class ConnectionInfo(val firstOffset: Int, val secondOffset: Int, val error: Int) {
        val minOffset: Int get() = min(firstOffset, secondOffset)
        val maxOffset: Int get() = max(firstOffset, secondOffset)
    }

    /**
     * Tries the hovered highlight first, then falls back to the caret's highlight; both lookups
     * pass false, so a freshly built info carries no inline description, while an info taken from
     * an RsSecondarySpotGroup is reused as stored.
     */
    suspend fun processMouseHoverEvent(
        project: Project,
        editor: Editor,
        info: HighlightInfo
    ) {
        processEvent(project, editor, false) {
            retrieveMultispotHighlightingInfoBasedOnHighlight(project, editor, info, false)
                ?.let { it.toData(editor, project) }
                ?: retrieveMultispotHighlightingInfoBasedOnCaret(project, editor, false)
                    ?.let { it.toData(editor, project) }
        }
    }

    /**
     * The caret path allows inline descriptions; forcing removal yields null data, which is still
     * handed to the EDT block so the current overlay can be cleared.
     */
    suspend fun processCaretEvent(
        project: Project,
        editor: Editor,
        forceRemoveHighlighting: Boolean
    ) {
        processEvent(project, editor, forceRemoveHighlighting) {
            if (forceRemoveHighlighting) return@processEvent null
            retrieveMultispotHighlightingInfoBasedOnCaret(project, editor, true)
                ?.let { it.toData(editor, project) }
        }
    }

    /**
     * Prefers the live highlighter's range because it follows document edits; the offsets stored
     * in the HighlightInfo are used only when the highlighter is absent or no longer valid.
     */
    private fun getActualTextRange(highlight: HighlightInfo): TextRange {
        val highlighter = highlight.highlighter
        return if (highlighter != null && highlighter.isValid) {
            highlighter.textRange!!
        } else {
            TextRange(highlight.startOffset, highlight.endOffset)
        }
    }

    /**
     * True only when no spot overlaps the primary range, and an empty list gives true; with a
     * primary range of 10..15, a spot at 14..20 overlaps, so the caller drops the whole list and
     * not just that spot.
     */
    private fun areValid(spots: List<SecondarySpotInfo>, originalHighlight: HighlightInfo): Boolean {
        val originalRange = getActualTextRange(originalHighlight)
        return spots.all { !TextRange(it.startOffset, it.endOffset).intersects(originalRange) }
    }

    /**
     * Set only once a redraw has finished building all parts, and cleared by
     * removeMultispotHighlighting; null means nothing is drawn.
     */
    var Editor.multispotHighlighting: MultispotHighlighting? by RsUserDataProperty(key = "MULTISPOT_HIGHLIGHTING_KEY")

    /**
     * True only while buildMultispotHighlighting runs its action; it is stored as the presence of
     * a Unit value.
     */
    var Editor.isMultispotHighlightingBuilding: Boolean
            by RsBooleanUserDataProperty(key = "IS_BUILDING")

    /**
     * Set on the connection highlighter when it is created, holding the primary highlight's start
     * offset.
     */
    var RangeHighlighter.originalErrorOffset: Int? by RsUserDataProperty(key = "ORIGINAL_ERROR_OFFSET_KEY")

    /**
     * Set on the connection highlighter together with the error offset, holding the indent size
     * from the document's code style.
     */
    var RangeHighlighter.originalIndent: Int? by RsUserDataProperty(key = "ORIGINAL_INDENT")

    /**
     * Wall-clock millis of the last setDocumentChangedTime call; the private setter means that
     * function is the only writer.
     */
    internal var Editor.documentChangedTime: Long? by RsUserDataProperty(key = "DOCUMENT_CHANGED_TIME")
        private set
    internal const val DEBOUNCE_MS = 900L

    /**
     * Runs the focus-lost remover as the block on the EDT, passing the component that now owns
     * focus so the focus check can use it in place of querying the focus manager.
     */
    suspend fun processFocusLostEvent(editor: Editor, currentFocus: Component) {
        withContext(Dispatchers.EDT, RsMultispotUtilFocusLostHighlightingRemover(editor, currentFocus))
    }

    @RequiresEdt
    fun setDocumentChangedTime(editor: Editor) {
        editor.documentChangedTime = System.currentTimeMillis()
    }

    /**
     * Retrieval runs only when removal is not forced and at least one inline feature is enabled;
     * otherwise the data is null. Null data still goes to the EDT block, so turning every feature
     * off lets an existing overlay be removed. Waiting for committed documents keeps PSI offsets
     * in step with the document text the highlighters use.
     */
    private suspend fun processEvent(
        project: Project,
        editor: Editor,
        forceRemoveHighlighting: Boolean,
        @RequiresReadLock retrieveMultispotHighlightingInfo: () -> MultispotHighlightingInfoData?
    ) {
        val multispotInfoForDisplay = if (
            !forceRemoveHighlighting && (
                    showInlineExplanations || showInlineErrorDescriptions || showInlineWarningDescriptions
                    )
        ) {
            constrainedReadAction(ReadConstraint.withDocumentsCommitted(project)) {
                retrieveMultispotHighlightingInfo()
            }
        } else {
            null
        }
        withContext(Dispatchers.EDT, RsMultispotUtilHighlightingRedrawer(multispotInfoForDisplay, editor, project))
    }

    private val showInlineErrorDescriptions: Boolean
        get() = RsCodeInsightSettings.getInstance().showInlineErrorDescriptions

    private val showInlineExplanations: Boolean
        get() = RsCodeInsightSettings.getInstance().showInlineExplanations

    private val showInlineWarningDescriptions: Boolean
        get() = RsCodeInsightSettings.getInstance().showInlineWarningDescriptions

    /**
     * Gives up while a live template is active, when there are several carets, or when the caret
     * has a selection, so the overlay follows only a plain single caret.
     */
    private fun retrieveMultispotHighlightingInfoBasedOnCaret(
        project: Project,
        editor: Editor,
        mayShowInlineDescription: Boolean,
    ): MultispotHighlightingInfo? {
        if (TemplateManagerUtilBase.getTemplateState(editor) != null) return null
        val caret = editor.caretModel.allCarets.singleOrNull() ?: return null
        if (!caret.selectionRange.isEmpty) return null
        // The found highlight must also pass the end-of-line check before any info is built.
        val highlight = findHighlightsByOffset(project, editor, caret.offset) ?: return null
        if (!isApplicableForMultispot(highlight, editor, caret)) return null
        return retrieveMultispotHighlightingInfoBasedOnHighlight(project, editor, highlight, mayShowInlineDescription)
    }

    /**
     * Scans the highlights of the whole document and feeds every candidate that contains the
     * offset, has at least INFORMATION severity and is not a file-level or gutter annotation to
     * HighlightByOffsetProcessor, whose result is returned. The lambda returns true so the scan
     * never stops early.
     */
    private fun findHighlightsByOffset(project: Project, editor: Editor, offset: Int): HighlightInfo? {
        val document = editor.document
        val processor = HighlightByOffsetProcessor(project, editor)
        DaemonCodeAnalyzerEx.processHighlights(document, project, null, 0, document.textLength) { highlight ->
            if (containsOffset(highlight, offset) && highlight.severity >= HighlightSeverity.INFORMATION
                && !UpdateHighlightersUtil.isFileLevelOrGutterAnnotation(highlight)
            ) {
                processor.process(highlight)
            }
            true
        }
        return processor.result
    }

    /**
     * Both ends are inclusive, so for a highlighter over 5..9 every offset from 5 to 9 matches,
     * including a caret just after the last character.
     */
    private fun containsOffset(info: HighlightInfo, offset: Int): Boolean {
        val highlighter = info.highlighter
        return highlighter != null && highlighter.isValid && highlighter.startOffset <= offset && offset <= highlighter.endOffset
    }

    /**
     * Rejects only an empty highlight sitting exactly at the caret with a newline right after it.
     * For an empty highlight at 20 with the caret at 20 and '\n' at 20 the result is false. At the
     * end of the document getOrNull gives null, so the result is true.
     */
    private fun isApplicableForMultispot(info: HighlightInfo, editor: Editor, caret: Caret): Boolean {
        if (caret.offset != info.endOffset) return true
        if (info.startOffset != info.endOffset) return true
        val char = editor.document.immutableCharSequence.getOrNull(info.endOffset)
        return char == null || char != '\n'
    }

    /**
     * A freshly built info wins. Otherwise the info carried by an RsSecondarySpotGroup is used,
     * and the redraw attaches such a group, built from the info it draws, to each secondary spot's
     * HighlightInfo.
     */
    private fun retrieveMultispotHighlightingInfoBasedOnHighlight(
        project: Project,
        editor: Editor,
        highlight: HighlightInfo,
        mayShowInlineDescription: Boolean,
    ): MultispotHighlightingInfo? =
        retrieveMultispotHighlightingInfoBasedOnHighlightImpl(project, editor, highlight, mayShowInlineDescription)
            ?: (highlight.problemGroup as? RsSecondarySpotGroup)?.multispotHighlightInfo

    private fun retrieveMultispotHighlightingInfoBasedOnHighlightImpl(
        project: Project,
        editor: Editor,
        highlight: HighlightInfo,
        mayShowInlineDescription: Boolean,
    ): MultispotHighlightingInfo? {
        // Returns null when the document is not an RsFile, when no problem group is registered for
        // the highlight, or when an external linter marks the result as a duplicate.
        val document = editor.document
        val psiFile = document.toPsiFile(project) as? RsFile ?: return null
        val rsProblemGroup = RsMultispotFrontendService.getInstance(project).getProblemGroup(editor, highlight)
            ?: return null
        val externalLinterState = rsProblemGroup.externalLinterState
        if (externalLinterState?.isDuplicate == true) return null

        // Secondary spots are collected only while inline explanations are enabled; otherwise the
        // list stays null.
        val rsProblemGroupForSecondarySpots = if (showInlineExplanations) rsProblemGroup else null
        // PSI-based spots use the element's current offsets, and text-range spots use their
        // current range. Unresolved spots are skipped one by one, but the list as a whole is
        // dropped when any spot overlaps the primary highlight.
        val secondarySpotInfos = rsProblemGroupForSecondarySpots
            ?.secondarySpots
            ?.spots
            ?.mapNotNull { spot ->
                when (spot) {
                    is SecondarySpot.Pointer.PsiBased -> {
                        val elementRef = spot.element
                        val element = elementRef.element ?: return@mapNotNull null
                        // An element from another file would give offsets into a different
                        // document, so it is logged as an error and skipped.
                        if (psiFile == element.containingFile) {
                            SecondarySpotInfo(
                                element.startOffset,
                                element.endOffset,
                                spot.description
                            )
                        } else {
                            LOG.error("Secondary spot's element is not the same file as the editor's document.")
                            null
                        }
                    }
                    is SecondarySpot.Pointer.TextRangeBased -> {
                        val textRange = spot.textRange?.range ?: return@mapNotNull null
                        SecondarySpotInfo(textRange.startOffset, textRange.endOffset, spot.description)
                    }
                }
            }?.takeIf { areValid(it, highlight) }

        // The connection is built only when this registry flag is on, whatever the inline settings
        // are.
        val rsProblemGroupForConnection =
            if (Registry.`is`("org.ixbetec.force.multispot.highlight.connections")) rsProblemGroup else null
        // Each end uses its start offset, and if either end no longer resolves, no connection is
        // produced.
        val connectionInfo = rsProblemGroupForConnection?.secondarySpots?.connection?.let {
            val (first, second) = it
            val firstElmOffset = when (first) {
                is SecondarySpot.Pointer.PsiBased -> first.element.element?.startOffset
                is SecondarySpot.Pointer.TextRangeBased -> first.textRange?.range?.startOffset
            }
            firstElmOffset ?: return@let null
            val secondElmOffset = when (second) {
                is SecondarySpot.Pointer.PsiBased -> second.element.element?.startOffset
                is SecondarySpot.Pointer.TextRangeBased -> second.textRange?.range?.startOffset
            }
            secondElmOffset ?: return@let null
            ConnectionInfo(firstOffset = firstElmOffset, secondOffset = secondElmOffset, error = highlight.actualStartOffset)
        }

        // The description is kept only when the caller allows it, which the caret path does and
        // the hover path does not.
        val inlineDescription = rsProblemGroup.inlineDescription.takeIf { mayShowInlineDescription }
        // A connection alone is not enough: with no description and no secondary spots there is
        // nothing to draw, so null is returned.
        if (inlineDescription == null && secondarySpotInfos.isNullOrEmpty()) return null

        return MultispotHighlightingInfo(
            description = inlineDescription,
            originalHighlightInfo = highlight,
            errorCode = rsProblemGroup.errorCode,
            isFromExternalLinter = rsProblemGroup.isFromExternalLinter,
            secondarySpotInfos = secondarySpotInfos.orEmpty(),
            connectionInfo = connectionInfo,
            settingsState = SettingsState.create(),
        )
    }

    /**
     * Decides between keeping, removing and rebuilding the overlay, and must run on the EDT
     * because it creates inlays and highlighters.
     */
    internal fun redrawMultispotHighlighting(
        project: Project,
        editor: Editor,
        multispotInfoData: MultispotHighlightingInfoData?,
    ) {
        // The focus check is lazy, so it is evaluated only when a branch reads it. The order is:
        // an existing overlay without allowed focus is removed; no info and no overlay does
        // nothing; no info removes; info equal to the drawn one keeps it; no focus removes;
        // otherwise the old overlay is replaced.
        editor.buildMultispotHighlighting { tempDisposables ->
            val editorHasAllowedFocus by lazyPub { editor.hasAllowedFocus() }
            val multispotInfo = multispotInfoData?.info
            val currentMultispotHighlighting = editor.multispotHighlighting
            if (currentMultispotHighlighting != null && !editorHasAllowedFocus) {
                editor.removeMultispotHighlighting()
                return@buildMultispotHighlighting
            }
            if (multispotInfo == null && currentMultispotHighlighting == null) return@buildMultispotHighlighting
            if (multispotInfo == null) {
                editor.removeMultispotHighlighting()
                return@buildMultispotHighlighting
            }
            if (multispotInfo == currentMultispotHighlighting?.info) return@buildMultispotHighlighting
            if (!editorHasAllowedFocus) {
                editor.removeMultispotHighlighting()
                return@buildMultispotHighlighting
            }
            // The old overlay is disposed before the new parts are added, so two overlays never
            // coexist in the editor.
            editor.removeMultispotHighlighting()

            val secondarySpotHighlightings = buildList {
                for (secondarySpotInfo in multispotInfo.secondarySpotInfos) {
                    // Secondary-spot highlighters go into the document's markup model, while the
                    // connection below uses the editor's own markup model.
                    val markupModel = DocumentMarkupModel.forDocument(editor.document, project, false)
                    val rangeHighlighter = markupModel.addRangeHighlighter(
                        secondarySpotInfo.startOffset,
                        secondarySpotInfo.endOffset,
                        6001,
                        editor.colorsScheme.getAttributes(SecondarySpot.ATTRIBUTES),
                        HighlighterTargetArea.EXACT_RANGE
                    )
                    // Every part is registered right away, so a failure later in the build
                    // disposes what was already created.
                    tempDisposables.add(Disposable { rangeHighlighter.dispose() })
                    val navigateToErrorFix = multispotInfoData?.navigateToErrorFix
                    // Mirrors the spot as an ERROR HighlightInfo with the spot's tooltip, a
                    // problem group carrying the whole info and the navigate fix when there is
                    // one. Tying it to the range highlighter lets a later hover over the spot find
                    // it and reuse the same info.
                    val info = HighlightInfo.newHighlightInfo(HighlightInfoType.ERROR)
                        .range(secondarySpotInfo.startOffset, secondarySpotInfo.endOffset)
                        .escapedToolTip(secondarySpotInfo.description)
                        .problemGroup(RsSecondarySpotGroup(multispotInfo))
                        .let {
                            if (navigateToErrorFix != null) {
                                it.registerFix(navigateToErrorFix, null, null, null, null)
                            } else {
                                it
                            }
                        }
                        .create()
                    if (info != null) {
                        BackgroundUpdateHighlightersUtil.associateInfoAndHighlighter(
                            info,
                            rangeHighlighter as RangeHighlighterEx
                        )
                    }
                    // The label inlay goes at the spot's start; addTo may give null, which is why
                    // the dispose call is null-safe.
                    val renderer = RsInlineDescriptionRenderer(
                        secondarySpotInfo.description,
                        RsInlineDescriptionAttributes.SecondarySpot
                    )
                    val inlay = renderer.addTo(editor.inlayModel, secondarySpotInfo.startOffset)
                    tempDisposables.add(Disposable { inlay?.dispose() })
                    add(SecondarySpotHighlighting(rangeHighlighter, inlay))
                }
            }

            // The connection highlighter has no text attributes because
            // RsMultispotConnectionRenderer draws it. It stores the error offset and the indent
            // size, taken from the project's code style or from the default style when the editor
            // has no project.
            val connection = multispotInfo.connectionInfo?.let { connectionInfo ->
                val highlighter = editor.markupModel.addRangeHighlighter(
                    connectionInfo.minOffset,
                    connectionInfo.maxOffset,
                    6001,
                    null,
                    HighlighterTargetArea.EXACT_RANGE
                )
                tempDisposables.add(Disposable { highlighter.dispose() })
                highlighter.originalErrorOffset = connectionInfo.error
                val editorProject = editor.project
                val settings = if (editorProject != null) CodeStyle.getSettings(editorProject) else CodeStyle.getDefaultSettings()
                val indentOptions = settings.getIndentOptionsByDocument(editorProject, editor.document)
                highlighter.originalIndent = indentOptions.INDENT_SIZE
                highlighter.setCustomRenderer(RsMultispotConnectionRenderer)
                // Each connection shown moves the shared counter toward the question-mark limit.
                fireConnectionShown()
                highlighter
            }

            val severity = multispotInfo.originalHighlightInfo.severity
            val description = multispotInfo.description
            // Errors are gated by the error flag and every other severity by the warning flag; a
            // WARNING with a description is not drawn while the warning flag is off, even if the
            // error flag is on.
            val showInlineDescription =
                showInlineErrorDescriptions && description != null && severity == HighlightSeverity.ERROR
                    || showInlineWarningDescriptions && description != null && severity != HighlightSeverity.ERROR
            val primarySpotInlay = if (showInlineDescription) {
                // description is non-null here because showInlineDescription requires it.
                editor.inlayModel.addInlineDescription(
                    multispotInfo.originalHighlightInfo.actualStartOffset,
                    description!!,
                    severity,
                    multispotInfo.originalHighlightInfo.highlighter?.textAttributesKey
                )
            } else {
                null
            }
            // Registered even when no inlay was added; the null-safe call then does nothing.
            tempDisposables.add(Disposable { primarySpotInlay?.inlay?.dispose() })

            // Stored only after every part was built, so a failed build never leaves a half-built
            // overlay recorded.
            editor.multispotHighlighting =
                MultispotHighlighting(primarySpotInlay, multispotInfo, secondarySpotHighlightings, connection)

            // An overlay counts as multispot only when it has secondary spots; a description alone
            // logs just the inline-problem event.
            val isMultispot = multispotInfo.secondarySpotInfos.isNotEmpty()
            if (primarySpotInlay != null) {
                RsCounterUsagesCollector.logInlineProblemShown(
                    project,
                    multispotInfo.errorCode,
                    isMultispot,
                    primarySpotInlay.attributes
                )
            }
            if (isMultispot) {
                RsCounterUsagesCollector.logMultispotHighlightingShown(
                    multispotInfo.errorCode,
                    multispotInfo.isFromExternalLinter,
                    connection != null
                )
            }
        }
    }

    /**
     * ERROR severity wins first, then warning or weak-warning text attributes map to Warning, and
     * everything else uses Default. A WARNING with WEAK_WARNING_ATTRIBUTES gets Warning. Returns
     * null when the renderer adds no inlay.
     */
    private fun InlayModel.addInlineDescription(
        offset: Int,
        description: String,
        severity: HighlightSeverity,
        attribute: TextAttributesKey?,
    ): InlineDescriptionInlayData? {
        val inlineAttributes = when {
            severity == HighlightSeverity.ERROR -> RsInlineDescriptionAttributes.Error
            attribute == CodeInsightColors.WARNINGS_ATTRIBUTES -> RsInlineDescriptionAttributes.Warning
            attribute == CodeInsightColors.WEAK_WARNING_ATTRIBUTES -> RsInlineDescriptionAttributes.Warning
            else -> RsInlineDescriptionAttributes.Default
        }
        val inlineRenderer = RsInlineDescriptionRenderer(description, inlineAttributes)
        return inlineRenderer.addTo(this, offset)?.let { InlineDescriptionInlayData(it, inlineAttributes) }
    }

    /**
     * Focus is allowed when the editor component has focus, or when the accessible check below
     * succeeds.
     */
    internal fun Editor.hasAllowedFocus(currentFocus: Component? = null): Boolean =
        IJSwingUtilities.hasFocus(component) || hasAccessibleFocus(currentFocus)

    /**
     * An open popup marked by popupKey counts as focus. Otherwise the check walks the accessible
     * parent chain from the given focus owner, or the current one, until it reaches the editor's
     * content component.
     */
    private fun Editor.hasAccessibleFocus(currentFocus: Component?): Boolean {
        if (RsInlineDescriptionRenderer.popupKey.isIn(this)) return true
        val focusOwner = currentFocus
            ?: KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
            ?: return false
        var accessibleFocusOwner = focusOwner as? Accessible
        val seenAccessibleFocusOwners = mutableSetOf<Accessible>()
        while (accessibleFocusOwner != null) {
            // Stop on a cycle in the accessible parent chain
            if (!seenAccessibleFocusOwners.add(accessibleFocusOwner)) return false
            if (accessibleFocusOwner == contentComponent) return true
            accessibleFocusOwner = accessibleFocusOwner.accessibleContext?.accessibleParent
        }
        return false
    }

    /**
     * Does nothing when no overlay is stored; the user data is always cleared afterwards.
     */
    internal fun Editor.removeMultispotHighlighting() {
        multispotHighlighting?.dispose(this)
        multispotHighlighting = null
    }

    // Disposes everything registered so far if building fails
    private inline fun Editor.buildMultispotHighlighting(action: (MutableList<Disposable>) -> Unit) {
        // The flag is cleared in finally even on failure. On success the disposables are left
        // alone, because the parts now belong to the stored MultispotHighlighting.
        isMultispotHighlightingBuilding = true
        val disposables = mutableListOf<Disposable>()
        try {
            action(disposables)
        } catch (t: Throwable) {
            disposables.forEach { it.dispose() }
            throw t
        } finally {
            isMultispotHighlightingBuilding = false
        }
    }

    /**
     * Owns every inlay and highlighter of one drawn overlay and releases them through dispose or
     * hide.
     */
    class MultispotHighlighting(
        private val primarySpotInlay: InlineDescriptionInlayData?,
        val info: MultispotHighlightingInfo,
        val secondarySpotHighlightings: List<SecondarySpotHighlighting>,
        val connection: RangeHighlighter?,
    ) {
        var hidden: Boolean = false
            private set

        /**
         * Disposes the parts first and then marks the overlay hidden, so later dispose calls skip
         * the already released parts; it also logs what was hidden.
         */
        fun hide(editor: Editor) {
            dispose(editor)
            hidden = true
            RsCounterUsagesCollector.logMultispotHighlightingHidden(
                info.errorCode,
                info.isFromExternalLinter,
                connection != null,
                primarySpotInlay?.attributes,
            )
        }

        /**
         * When a connection exists, the tooltip service is told before the highlighter itself is
         * disposed, and only when the editor has a project.
         */
        fun dispose(editor: Editor) {
            if (!hidden) {
                primarySpotInlay?.inlay?.dispose()
                for (highlightings in secondarySpotHighlightings) {
                    highlightings.dispose()
                }
                connection?.let {
                    editor.project?.let {
                        RsMultispotHighlightingConnectionTooltipService.getInstance(it)
                            .fireConnectionDisposed(editor)
                    }
                    it.dispose()
                }
            }
        }
    }

    data class InlineDescriptionInlayData(val inlay: Inlay<*>, val attributes: RsInlineDescriptionAttributes)

    /**
     * Releases the spot's highlighter and its label inlay; either one may be null.
     */
    data class SecondarySpotHighlighting(
        private val rangeHighlighter: RangeHighlighter?,
        private val inlay: Inlay<*>?,
    ) : Disposable {
        override fun dispose() {
            rangeHighlighter?.dispose()
            inlay?.dispose()
        }
    }

    /**
     * Key.create makes a distinct key per call, so each delegate owns one key that it uses for
     * every receiver. Storing null removes the entry, and reading an absent entry gives null.
     */
    class RsUserDataProperty<R: UserDataHolder, T>(key: String) {
        private val key = Key.create<T>("org.ixbetec.ide.highlight.multispot.$key")

        operator fun getValue(thisRef: R, desc: KProperty<*>): T? =
            thisRef.getUserData(key)

        operator fun setValue(thisRef: R, desc: KProperty<*>, value: T?) {
            thisRef.putUserData(key, value)
        }
    }

    /**
     * The private constructor makes toData the only way to build one, so the info and its fix are
     * always paired.
     */
    internal class MultispotHighlightingInfoData private constructor(
        val info: MultispotHighlightingInfo,
        val navigateToErrorFix: IntentionAction?,
    ) {
        companion object {
            /**
             * Needs a background thread; a fix is created only when the document maps to an RsFile
             * and the highlight has a tooltip.
             */
            @RequiresBackgroundThread
            fun MultispotHighlightingInfo.toData(editor: Editor, project: Project): MultispotHighlightingInfoData =
                MultispotHighlightingInfoData(
                    this,
                    navigateToErrorFix = editor.document.toPsiFile(project)
                        ?.let { it as? RsFile }
                        ?.let { createNavigateFix(this, it) }
                )

            /**
             * Returns null when the highlight has no tooltip; the smart range pointer lets the fix
             * follow the primary range through edits.
             */
            private fun createNavigateFix(
                info: MultispotHighlightingInfo,
                containingFile: RsFile
            ): IntentionAction? {
                val tooltip = info.originalHighlightInfo.getFixedTooltip() ?: return null
                val manager = SmartPointerManager.getInstance(containingFile.project)
                val textRange = getActualTextRange(info.originalHighlightInfo)
                val rangePointer = manager.createSmartPsiFileRangePointer(containingFile, textRange)
                return RsNavigateToErrorFixService.getInstance().createFix(containingFile, rangePointer, tooltip)
            }

            /**
             * Takes the HTML body of the tooltip and returns it unchanged when the
             * extended-description message M is absent. Otherwise it cuts from the first '(' after
             * M through the next ')', then removes every copy of M. With "A M (x) B" the cut gives
             * "A M  B", and removing M leaves "A   B".
             */
            private fun HighlightInfo.getFixedTooltip(): String? {
                val toolTip = toolTip ?: return null
                val html = Html(toolTip).setKeepFont(true)
                val extendMessage = DaemonBundle.message("inspection.extended.description")
                var text = UIUtil.getHtmlBody(html)
                val n = text.indexOf(extendMessage)
                if (n < 0) {
                    return text
                }
                val k1 = text.indexOf("(", n)
                if (k1 > 0) {
                    val k2 = text.indexOf(")", k1)
                    if (k2 > 0) {
                        val s1 = text.substring(0, k1)
                        val s2 = text.substring(k2 + 1, text.length)
                        text = s1 + s2
                    }
                }
                text = text.replace(extendMessage, "")
                return text
            }
        }
    }

    /**
     * The presence of a Unit value encodes true, and writing false removes the entry, so an editor
     * that was never set reads as false.
     */
    class RsBooleanUserDataProperty<R: UserDataHolder>(key: String) {
        private val key = Key.create<Unit>("org.ixbetec.ide.highlight.multispot.$key")

        operator fun getValue(thisRef: R, desc: KProperty<*>): Boolean =
            thisRef.getUserData(key) != null

        operator fun setValue(thisRef: R, desc: KProperty<*>, value: Boolean) {
            thisRef.putUserData(key, if (value) Unit else null)
        }
    }

    /**
     * Counters shared by all editors: one counts connections shown and the other counts hovers
     * over the question mark.
     */
    private val connectionShown = AppPropertiesCounter("org.ixbetec.ide.highlight.multispot.QM_SHOWN")
    private val questionMarkHovered = AppPropertiesCounter("org.ixbetec.ide.highlight.multispot.QM_HOVERED")

    private const val QUESTION_MARK_SHOW_LIMIT = 150
    private const val QUESTION_MARK_HOVER_LIMIT = 3

    /**
     * True only while both counters are below their limits: 149 shows and 2 hovers give true, and
     * a 150th show or a 3rd hover turns it false, since this object only ever increments them.
     */
    @RequiresEdt
    fun isQuestionMarkNeeded(): Boolean {
        return connectionShown.counter < QUESTION_MARK_SHOW_LIMIT &&
                questionMarkHovered.counter < QUESTION_MARK_HOVER_LIMIT
    }

    @RequiresEdt
    fun fireConnectionShown() {
        connectionShown.inc()
    }

    /**
     * Counts the hover toward the limit of 3 and logs that the connection hint was shown for the
     * project.
     */
    @RequiresEdt
    fun fireQuestionMarkHovered(project: Project) {
        questionMarkHovered.inc()
        RsCounterUsagesCollector.logMultispotHighlightingConnectionHintShown(project)
    }
}
