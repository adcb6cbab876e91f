package com.jetbrains.cidr.cpp.cmake.settings.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.CharFilter
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.DumbAware
import com.intellij.patterns.StandardPatterns
import com.intellij.util.TextFieldCompletionProvider
import com.intellij.util.text.nullize
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.jetbrains.cidr.cpp.CMakeBundle

/** Pattern to detect a standalone `--` separator in the options text. */
private val dashDashSeparator = Regex("(^-- | -- )")

/** Pattern to detect the `-D` prefix for variable completion mode. */
private val VARIABLE_PREFIX_PATTERN = Regex("""-D\s*([^=\s]*)$""")

/**
 * Separators used by getPrefix to find where the current word starts.
 */
private val WHITESPACE = charArrayOf(' ', '\t', '\n')

fun TextFieldWithCompletion.installAutoPopupOnDash(parentDisposable: Disposable) {
  val field = this
  field.addSettingsProvider { editor ->
    editor.document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        val newText = event.newFragment
        // Only a single typed dash opens the popup; pastes or longer edits containing a dash do
        // not.
        if (newText.length == 1 && newText[0] == '-') {
          val project = editor.project ?: return
          AutoPopupController.getInstance(project).scheduleAutoPopup(editor)
        }
      }
    }, parentDisposable)
  }
}

/**
 * A completion provider for CMake options with optional variable completion support.
 *
 * This provider supports two completion modes:
 * 1. Option completion (default): Shows CMake options like `-DTEST` with their argument patterns
 * 2. Variable completion: Shows variable names after `-D`
 *
 * @param optionsSupplier A function that returns the list of CMake options. The boolean parameter
 *                        is true when completing after a standalone `--` separator.
 * @param variablesSupplier An optional function that returns the list of variable names for
 *                          variable completion mode. If null, variable completion is disabled.
 */
class CMakeOptionsCompletionProvider(
  private val optionsSupplier: (omitDMinus: Boolean) -> List<CMakeOptionsParser.CMakeOption>,
  private val variablesSupplier: (() -> List<String>)? = null,
) : TextFieldCompletionProvider(true), DumbAware {

  override fun getPrefix(currentTextPrefix: String): String {
    val trimmed = currentTextPrefix.trimStart()
    // The prefix is the last whitespace-separated word, so "a -DFOO" yields "-DFOO".
    val lastWhitespaceIndex = trimmed.lastIndexOfAny(WHITESPACE)
    return if (lastWhitespaceIndex >= 0) {
      trimmed.substring(lastWhitespaceIndex + 1)
    } else {
      trimmed
    }
  }

  /**
   * Dash and equals stay part of the prefix so options like "-D" and "NAME=" keep matching instead
   * of closing the lookup.
   */
  override fun acceptChar(c: Char): CharFilter.Result? {
    return when (c) {
      '-', '=' -> CharFilter.Result.ADD_TO_PREFIX
      else -> null
    }
  }

  /**
   * Determines if the cursor is in variable completion mode by checking for `-D` prefix before the caret.
   * Returns the variable name prefix if in variable mode, null otherwise.
   */
  private fun extractVariablePrefix(text: String, offset: Int): String? {
    // Look for -D followed by variable name characters before the caret
    // Extract the part before the caret
    val textBeforeCaret = text.substring(0, offset)
    val match = VARIABLE_PREFIX_PATTERN.find(textBeforeCaret)
    // Group 1 is the name typed after -D, which may be empty right after "-D" or "-D ".
    return match?.groupValues?.get(1)
  }

  override fun addCompletionVariants(
    text: String,
    offset: Int,
    prefix: String,
    result: CompletionResultSet,
  ) {
    // Completion restarts once the prefix starts with -D so the switch into variable mode is
    // picked up.
    result.restartCompletionOnPrefixChange(StandardPatterns.string().startsWith("-D"))

    val variablePrefix = extractVariablePrefix(text, offset)
    // Variable mode needs both a -D before the caret and a variables supplier; otherwise option
    // completion is used.
    if (variablePrefix != null && variablesSupplier != null) {
      addVariableCompletionVariants(variablePrefix, result)
      return
    }

    addOptionCompletionVariants(text, offset, result)
  }

  private fun addVariableCompletionVariants(variablePrefix: String, result: CompletionResultSet) {
    val variables = variablesSupplier?.invoke() ?: return
    if (variables.isEmpty()) {
      result.addLookupAdvertisement(CMakeBundle.message("cmake.settings.cmake.options.completion.variables.empty"))
      return
    }

    // The matcher uses only the name after -D, since the default prefix would include "-D" and
    // match no variable.
    val prefixedResult = result.withPrefixMatcher(variablePrefix)
    for (variableName in variables) {
      val element = LookupElementBuilder.create(variableName)
        .withInsertHandler { context, _ ->
          val tailOffset = context.tailOffset
          val doc = context.document
          // An equals sign is added after the name unless one already follows, and the caret goes
          // past it ready for the value.
          if (tailOffset >= doc.textLength || doc.charsSequence[tailOffset] != '=') {
            doc.insertString(tailOffset, "=")
            context.editor.caretModel.moveToOffset(tailOffset + 1)
          }
        }
      prefixedResult.addElement(element)
    }
  }

  private fun addOptionCompletionVariants(
    text: String,
    offset: Int,
    result: CompletionResultSet,
  ) {
    // The position is the end of the first standalone "--"; -1 when there is none.
    val dashDashPosition = dashDashSeparator.find(text)?.range?.last ?: -1
    // Only a separator before the caret counts, so "-- -x" with the caret after it asks for
    // options without the D-minus form.
    val shouldOmitDMinus = dashDashPosition in 0 until offset
    val options = optionsSupplier(shouldOmitDMinus)

    if (options.isEmpty()) {
      result.addLookupAdvertisement(CMakeBundle.message("cmake.settings.cmake.options.completion.empty"))
      return
    }

    for (option in options) {
      var element = LookupElementBuilder
        .create(option.name)
        .withTailText(option.argumentPattern.nullize(), true)

      // Options ending in '=' take their value directly, so no space is appended for them.
      if (!option.name.endsWith('=')) {
        element = element.withInsertHandler { context, _ ->
          if (context.completionChar != ' ') {
            val tailOffset = context.tailOffset
            val doc = context.document
            if (tailOffset >= doc.textLength || doc.charsSequence[tailOffset] != ' ') {
              doc.insertString(tailOffset, " ")
              context.editor.caretModel.moveToOffset(tailOffset + 1)
            }
          }
        }
      }
      result.addElement(element)
    }
  }
}
