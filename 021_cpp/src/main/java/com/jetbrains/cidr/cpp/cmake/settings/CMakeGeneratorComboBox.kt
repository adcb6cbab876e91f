/*
 * Offers a Swing combo box for picking a CMake generator, and rewrites the -G option inside a
 * CMake options string. The list starts with only the Default and None entries. It is refilled in
 * the background when the box is built, when it is shown and when the toolchain name changes. The
 * toolchain's CMake is asked for its generators under a timeout, and if that yields nothing a
 * fixed list for the host OS is used. Results reach the EDT through a closure. setGeneratorItems
 * then rebuilds the model and keeps the user's choice by name, or turns it into a custom entry.
 * The singleton items draw themselves from defaultGeneratorName and customGeneratorName, so
 * changing either needs a repaint.
 */
package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.execution.configurations.ParametersList
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.launchOnShow
import com.jetbrains.cidr.coroutines.PreemptiveCoroutineScope
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorType
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.CidrRunProcessUtil
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.VisibleForTesting

class CMakeGeneratorComboBox(val project: Project, val toolchainNameProperty: ObservableProperty<String>) : ComboBox<CMakeGeneratorComboBox.Item>() {
    /**
     * Scope for the generator-list refresh jobs, built on the project's CMake workspace coroutine
     * scope; every refresh goes through its launchCancelling.
     */
    private val updatingCoroutineScope = PreemptiveCoroutineScope("CMakeGeneratorComboBox.updatingCoroutineScope", CMakeWorkspace.getInstance(project).coroutineScope)

    /**
     * Shown in grey next to the Default entry. The setter repaints because DefaultGeneratorItem
     * reads this value at render time rather than from the model.
     */
    var defaultGeneratorName: String = ""
        @RequiresEdt get
        @RequiresEdt
        set(value) {
            field = value
            repaint()
        }

    /**
     * Name the custom entry displays; it is only written by selectCustomGenerator, which keeps the
     * text and the selection in step.
     */
    var customGeneratorName: String = ""
        private set

    /**
     * When true, the Default entry shows an animated icon while defaultGeneratorName is blank;
     * isLoading stays true until setGeneratorItems runs.
     */
    var shouldShowSpinner: Boolean = true
    var isLoading: Boolean = false

    /**
     * Item selected for a blank generator name in setGeneratorName.
     */
    internal var lastEmptyGenerator: Item = DefaultGeneratorItem
    /**
     * Set to the head of whichever generator list was fetched last, real or approximate.
     */
    internal var firstPredefinedGenerator: Item? = null
    /**
     * Heading text that starts as the loading message and is replaced by the label from each
     * GenerationGetResult.
     */
    internal var separatorText: String = ""

    init {
        separatorText = CMakeBundle.message("cmake.generator.loading.generators")

        // Needed so the AnimatedIcon that DefaultGeneratorItem sets in the renderer actually
        // animates.
        putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)

        val defaultItems = mutableListOf<Item>(DefaultGeneratorItem, NoGeneratorItem)
        isLoading = true
        model = CMakeGeneratorComboBoxClosure(defaultItems, this)
        renderer = CMakeGeneratorComboBoxItemRenderer(this)
        setSwingPopup(false)

        // Three triggers refresh the list: showing the component, a toolchain name change (using
        // the new name) and construction itself.
        this.launchOnShow("CMakeGeneratorComboBox.launchOnShow") {
            updateGeneratorList()
        }

        toolchainNameProperty.afterChange {
            updateGeneratorList(it)
        }

        updateGeneratorList()
    }

    val generator: Item get () = item

    /**
     * Picks an entry by name. Before loading finishes the model holds only Default and None, so
     * any non-blank name, say "Ninja", becomes the custom entry; setGeneratorItems later swaps it
     * for the real Ninja item if the loaded list has it.
     */
    @RequiresEdt
    fun setGeneratorName(generatorName: String) {
        if (generatorName.isBlank()) {
            selectedItem = lastEmptyGenerator
            return
        }

        val predefinedGenerator = findPredefinedGenerator(generatorName)
        if (predefinedGenerator != null) {
            selectedItem = predefinedGenerator
            return
        }

        selectCustomGenerator(generatorName)
    }

    @RequiresEdt
    private fun selectCustomGenerator(customGeneratorName: String) {
        // Store the name first, since the custom entry renders whatever customGeneratorName holds
        // when it is drawn.
        this.customGeneratorName = customGeneratorName

        // CustomGeneratorItem is a singleton, so if it is already in the model only a repaint is
        // needed to show the new name; otherwise it is inserted at the top of the list.
        if (hasCustomGeneratorItem()) {
            repaint()
        } else {
            (model as CollectionComboBoxModel<Item>).add(0, CustomGeneratorItem)
        }
        selectedItem = CustomGeneratorItem
    }

    private fun hasCustomGeneratorItem(): Boolean =
        (0 until model.size).any { model.getElementAt(it) is CustomGeneratorItem }

    /**
     * Linear scan by generator name over GeneratorItem entries only; the Default, None and custom
     * entries never match.
     */
    private fun findPredefinedGenerator(name: String?): GeneratorItem? {
        if (name == null) return null

        for (i in 0 until model.size) {
            val item = model.getElementAt(i)
            if (item is GeneratorItem && item.generatorName == name) return item
        }
        return null
    }

    private fun updateGeneratorList(toolchainName: String = toolchainNameProperty.get()) {
        @Suppress("RAW_SCOPE_CREATION") // it is inside function
        updatingCoroutineScope.launchCancelling {
            val result = getLongCMakeGenerators(toolchainName) ?: getApproximateCMakeGenerators()

            // The result is handed to the EDT with any modality, so it applies even while a modal
            // settings dialog is open.
            withContext(Dispatchers.EDT + ModalityState.any().asContextElement(),
                        CMakeGeneratorComboBoxUpdateGeneratorListClosure(this@CMakeGeneratorComboBox, result))
        }
    }

    /**
     * Returns null when no environment or CMake path can be made for the toolchain, or when the
     * capabilities query exceeds the timeout.
     */
    private suspend fun getLongCMakeGenerators(toolchainName: String): GenerationGetResult? {
        val toolchain = CPPToolchains
            .getInstance()
            .getToolchainByNameOrDefault(toolchainName)

        val capabilities = withContext(Dispatchers.IO) {
            val environment = CPPToolchains
                .createCPPEnvironment(project, toolchain, EnvironmentProblems(), false)
                ?: return@withContext null

            val cmakePath = environment.cMake ?: return@withContext null
            // The OS-specific read-version timeout has its seconds and nanoseconds converted
            // separately into a kotlin Duration for withTimeoutOrNull.
            val readVersionFallbackTimeout = CidrRunProcessUtil.getReadVersionTimeout(environment.hostMachine.os)!!
            val timeout = readVersionFallbackTimeout.seconds.toDuration(DurationUnit.SECONDS) +
                          readVersionFallbackTimeout.nano.toDuration(DurationUnit.NANOSECONDS)

            withTimeoutOrNull(timeout, CMakeGeneratorComboBoxFetchCMakeCapabilitiesClosure(cmakePath))
        } ?: return null

        val result = mutableListOf<Item>()

        val knownGenerators = CMakeGeneratorType.allKnownGenerators()
        // Orders CMake's generators by their position in allKnownGenerators, with unknown ones
        // keyed to the list size. For example, with Ninja at index 0 and Unix Makefiles at 2, a
        // report of [Unix Makefiles, Foo, Ninja] gets keys [2, size, 0] and becomes [Ninja, Unix
        // Makefiles, Foo]. The sort is stable, so unknown generators keep CMake's order.
        capabilities.generators
            .map { GeneratorItem(CMakeGeneratorType.fromGeneratorSpec(it.name)) }
            .map { Pair(it, knownGenerators.indexOf(it.generator).let { if (it >= 0) it else knownGenerators.size }) }
            .sortedBy { it.second }
            .mapTo(result) { it.first }

        firstPredefinedGenerator = result.first()

        val loadedText = CMakeBundle.message("cmake.generator.loaded")
        return GenerationGetResult(loadedText, result)
    }

    /**
     * Used when CMake could not be queried; the list depends on the OS the IDE runs on, not on the
     * toolchain's host machine.
     */
    private fun getApproximateCMakeGenerators(): GenerationGetResult {
        LOG.warn("Using approximate CMake generator list")

        val result = mutableListOf<Item>()
        val list = when {
            SystemInfo.isWindows -> WIN_GENERATORS
            SystemInfo.isMac -> MAC_GENERATORS
            else -> UNIX_GENERATORS
        }
        for (generatorName in list) {
            result.add(GeneratorItem(generatorName))
        }
        firstPredefinedGenerator = result.first()

        val approximateText = CMakeBundle.message("cmake.generator.loaded.approximate")
        return GenerationGetResult(approximateText, result)
    }

    /**
     * Rebuilds the model as Default, None, then the loaded items, and re-selects the previous
     * choice by name. replaceAll drops any custom entry, so selectCustomGenerator puts it back at
     * the top when needed.
     */
    @RequiresEdt
    fun setGeneratorItems(generationGetResult: GenerationGetResult) {
        val oldSelectedItem = selectedItem

        separatorText = generationGetResult.separatorName
        isLoading = false

        val result = listOf<Item>(DefaultGeneratorItem, NoGeneratorItem) + generationGetResult.items
        (model as CollectionComboBoxModel<Item>).replaceAll(result)

        // A previously chosen generator that the new list lacks becomes a custom entry with the
        // same name. A custom name that now exists in the list is promoted to the real item. The
        // Default and None selections are not handled here.
        when (oldSelectedItem) {
            is GeneratorItem -> {
                val generator = generationGetResult.items
                    .filterIsInstance<GeneratorItem>()
                    .firstOrNull { it.generatorName == oldSelectedItem.generatorName }

                if (generator != null)
                    selectedItem = generator
                else
                    selectCustomGenerator(oldSelectedItem.generatorName)
            }
            is CustomGeneratorItem -> {
                val generator = generationGetResult.items
                    .filterIsInstance<GeneratorItem>()
                    .firstOrNull { it.generatorName == customGeneratorName }
                if (generator != null) {
                    selectedItem = generator
                } else {
                    selectCustomGenerator(customGeneratorName)
                }
            }
        }
    }

    @get:TestOnly
    val generators: List<Item>
        get() = (model as CollectionComboBoxModel<Item>).items

    /**
     * Sealed, so the item kinds are GeneratorItem and the three singleton entries below.
     */
    sealed interface Item

    /**
     * Item that represents a predefined CMake generator.
     */
    data class GeneratorItem(val generator: CMakeGeneratorType) : Item {
        override fun toString(): String {
            return generator.name
        }

        val generatorName: String get() = generator.name
    }

    /**
     * A single shared custom entry whose label comes from the combo box's customGeneratorName at
     * render time.
     */
    object CustomGeneratorItem : Item, Customizable {
        override fun customize(component: SimpleColoredComponent, comboBox: CMakeGeneratorComboBox) {
            val customGeneratorName = comboBox.customGeneratorName
            component.append(CMakeBundle.message("cmake.generator.custom.label"))
            if (!customGeneratorName.isBlank()) {
                component.append(" ")
                component.append(customGeneratorName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }

        override fun toString(): String = CMakeBundle.message("cmake.generator.custom.label")
    }

    object NoGeneratorItem : Item, Customizable {
        override fun customize(component: SimpleColoredComponent, comboBox: CMakeGeneratorComboBox) {
            component.append(CMakeBundle.message("cmake.generator.none.label"))
            component.append("  ")
            component.append(CMakeBundle.message("cmake.generator.none.description"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }

    object DefaultGeneratorItem : Item, Customizable {
        /**
         * Sentinel for defaultGeneratorName: with it, the Default entry shows only its label, with
         * no name and no spinner.
         */
        const val UNKNOWN: String = "__CIDR_UNKNOWN_GENERATOR__"

        override fun customize(component: SimpleColoredComponent, comboBox: CMakeGeneratorComboBox) {
            val defaultGeneratorName = comboBox.defaultGeneratorName
            component.append(CMakeBundle.message("cmake.generator.default.label"))
            if (defaultGeneratorName == UNKNOWN) {
                return
            }
            // A blank name with the spinner enabled shows the animated icon on the right instead
            // of a name.
            if (!defaultGeneratorName.isBlank()) {
                component.append("  ")
                component.append(defaultGeneratorName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
            else if (comboBox.shouldShowSpinner) {
                component.iconOnTheRight = true
                component.icon = AnimatedIcon.Default.INSTANCE
            }
        }

        override fun toString(): String = CMakeBundle.message("cmake.generator.default.label")
    }

    /**
     * Implemented by the three singleton entries so they render themselves from combo box state;
     * GeneratorItem does not implement it.
     */
    internal interface Customizable {
        fun customize(component: SimpleColoredComponent, comboBox: CMakeGeneratorComboBox)
    }

    companion object {
        @JvmStatic
        @VisibleForTesting
        fun changeGenerator(options: String, newGenerator: String): String {
            val parameters = CMakeSettings.getOptionsList(options)
            val hasUserGenerator = CMakeGeneratorUtils.hasUserSpecifiedGenerator(parameters)
            val userGenerator = CMakeGeneratorUtils.getUserSpecifiedGenerator(parameters)

            return when {
                !hasUserGenerator && newGenerator.isBlank() -> options
                !hasUserGenerator && !newGenerator.isBlank() -> addGenerator(options, newGenerator)
                hasUserGenerator && newGenerator.isBlank() -> removeGenerator(options, userGenerator)
                else -> replaceGenerator(options, userGenerator, newGenerator)
            }
        }

        /**
         * Prepends the option, e.g. options "-DX=1" with "Ninja" gives "-G Ninja -DX=1".
         */
        private fun addGenerator(options: String, new: String): String {
            val result = ParametersList()
            result.add("-G")
            result.add(new)

            return result.parametersString + " " + options
        }

        /**
         * Removes the last matching -G option and tidies one space. "-G Ninja -DX=1" gives
         * "-DX=1". In "-DA=1 -G Ninja -DB=2" the match is spaced on both sides, so the range 6..14
         * is removed with one space, giving "-DA=1 -DB=2". With no match the input is returned as
         * is.
         */
        private fun removeGenerator(options: String, old: String?): String {
            val oldGeneratorRegex = createGeneratorReplacementRegex(old)

            val lastMatch = oldGeneratorRegex.findAll(options).lastOrNull() ?: return options

            val start = options.substring(0, lastMatch.range.first)
            val end = options.substring(lastMatch.range.last + 1)

            if (start.isBlank()) {
                // remove empty space from beginning
                return options.substring(lastMatch.range.last + 1).trimStart()
            }
            if (end.isBlank()) {
                // remove empty space from end
                return options.substring(0, lastMatch.range.first).trimEnd()
            }

            val prefixAndSuffixWithSpaces = start.endsWith(" ") && end.startsWith(" ")
            val replacementRange = if (prefixAndSuffixWithSpaces) {
                // remove space from one of two string with spaces
                lastMatch.range.first..lastMatch.range.last + 1
            } else {
                lastMatch.range
            }

            // remove the generator option
            return options.replaceRange(replacementRange, "")
        }

        /**
         * Swaps only the last match for "-G <new>", e.g. "-G Ninja -DX=1" with "Xcode" gives "-G
         * Xcode -DX=1"; with no match the options are returned unchanged.
         */
        private fun replaceGenerator(options: String, old: String?, new: String): String {
            val oldGeneratorRegex = createGeneratorReplacementRegex(old)

            val result = ParametersList()
            result.add("-G")
            result.add(new)

            val lastMatch = oldGeneratorRegex.findAll(options).lastOrNull() ?: return options

            return StringBuilder(options.length).apply {
                append(options, 0, lastMatch.range.first)
                append(result.parametersString)
                append(options, lastMatch.range.last + 1, options.length)
            }.toString()
        }

        /**
         * Matches "-G", optional whitespace, an optional opening quote, the generator literally
         * (\Q...\E) and an optional closing quote. So "-GNinja", "-G Ninja" and -G"Ninja" all
         * match. A null generator matches just "-G" with optional quotes.
         */
        private fun createGeneratorReplacementRegex(generator: String?): Regex {
            val quotes = "`'\""
            val openingQuotes = "„«$quotes"
            val closingQuotes = "“»$quotes"

            val generator = generator ?: ""
            val generatorRegex =
                "-G\\s*[$openingQuotes]?" +
                        "\\Q$generator\\E[$closingQuotes]?"
            return Regex(generatorRegex)
        }

        /**
         * Fallback generators for Windows hosts, in display order; the first becomes
         * firstPredefinedGenerator.
         */
        private val WIN_GENERATORS: List<CMakeGeneratorType> = listOf(
            CMakeGeneratorType.NINJA,
            CMakeGeneratorType.NINJA_MULTI,
            CMakeGeneratorType.UNIX_MAKEFILES,
            CMakeGeneratorType.BORLAND_MAKEFILES,
            CMakeGeneratorType.NMAKE_MAKEFILES,
            CMakeGeneratorType.NMAKE_MAKEFILES_JOM,
            CMakeGeneratorType.MSYS_MAKEFILES,
            CMakeGeneratorType.MINGW_MAKEFILES,
            CMakeGeneratorType.WATCOM_MAKEFILES,
            CMakeGeneratorType.VS14,
            CMakeGeneratorType.VS15,
            CMakeGeneratorType.VS16,
            CMakeGeneratorType.VS17,
            CMakeGeneratorType.VS18,
            CMakeGeneratorType.GREEN_HILLS_MULTI,
        )

        private val UNIX_GENERATORS: List<CMakeGeneratorType> = listOf(
            CMakeGeneratorType.NINJA,
            CMakeGeneratorType.NINJA_MULTI,
            CMakeGeneratorType.UNIX_MAKEFILES,
            CMakeGeneratorType.WATCOM_MAKEFILES,
            CMakeGeneratorType.GREEN_HILLS_MULTI,
        )

        private val MAC_GENERATORS: List<CMakeGeneratorType> = listOf(
            CMakeGeneratorType.NINJA,
            CMakeGeneratorType.NINJA_MULTI,
            CMakeGeneratorType.UNIX_MAKEFILES,
            CMakeGeneratorType.XCODE,
        )
    }

    /**
     * separatorName becomes separatorText, and items follow the Default and None entries in the
     * model.
     */
    data class GenerationGetResult(val separatorName: String, val items: List<Item>)
}
