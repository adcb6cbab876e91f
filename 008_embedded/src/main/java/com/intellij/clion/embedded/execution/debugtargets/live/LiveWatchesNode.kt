/*
 * Receives the results of evaluating one LiveWatchesVariable and feeds them back into it. When
 * used as an evaluation callback, evaluated() optionally asks the value for its children, then
 * asks for its presentation. Presentation callbacks become newSample calls. Error callbacks and
 * plain messages become samplingError. Child values are matched to existing child variables by
 * evaluation expression. New children are built here but attached to the tree later on the UI
 * thread, and the children already attached are then sampled with the same process and evaluator.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XDebuggerTreeNodeHyperlink
import com.intellij.xdebugger.frame.XFullValueEvaluator
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import com.intellij.xdebugger.impl.ui.tree.nodes.XValuePresentationUtil
import com.jetbrains.cidr.execution.debugger.CidrEvaluator
import com.jetbrains.cidr.execution.debugger.evaluation.CidrNumberValuePresentation
import javax.swing.Icon

class LiveWatchesNode(
  private val variable: LiveWatchesVariable,
  private val debugProcess: LiveWatchesSubProcess,
  val evaluator: CidrEvaluator,
) : XDebuggerEvaluator.XEvaluationCallback, XValueNode, XCompositeNode {
  override fun evaluated(value: XValue) {
    // This is controlled by a registry flag; when it is off, structs and arrays get no child nodes
    // and only their own text is sampled.
    if (shouldShowStructsAndArrays()) {
      value.computeChildren(this)
    }
    value.computePresentation(this, XValuePlace.TREE)
  }

  override fun addChildren(newChildren: XValueChildrenList, last: Boolean) {
    val newNodes = mutableListOf<LiveWatchesVariable>()
    // Existing children are keyed by expression so that repeated evaluations do not add duplicate
    // nodes; values with no evaluation expression are skipped below.
    val existingChildren = variable.children().asSequence().mapNotNull { (it as? LiveWatchesVariable)?.expression }.toSet()
    val treeTable = variable.liveWatchesTreeTable
    for (i in 0 until newChildren.size()) {
      newChildren.getValue(i)?.evaluationExpression?.let {
        if (it !in existingChildren) {
          // The non-null assertion relies on the list having a name for every index that has a
          // value.
          val name = newChildren.getName(i)!!
          val child = LiveWatchesVariable(it, name, LiveWatchesFormat.DEFAULT, treeTable)
          newNodes += child
        }
      }
    }

    if (newNodes.isNotEmpty()) {
      // Tree model changes are queued to the UI thread, so the new nodes are not children yet when
      // this method continues.
      application.invokeLater {
        newNodes.forEach { variable.add(it) }
        treeTable.tableModel.nodeStructureChanged(variable)
      }
    }

    // This runs before the queued attach, so children created in this call are first sampled on a
    // later addChildren.
    variable.children().asSequence().filterIsInstance<LiveWatchesVariable>().forEach { it.sample(debugProcess, evaluator) }
  }

  override fun tooManyChildren(remaining: Int) {
    thisLogger().warn("Too many children for LiveWatchesNode")
  }

  override fun setErrorMessage(@NlsSafe errorMessage: String) {
    variable.samplingError(errorMessage)
  }

  override fun setErrorMessage(errorMessage: String, link: XDebuggerTreeNodeHyperlink?) {
    setErrorMessage(errorMessage)
  }

  override fun setMessage(
    message: String,
    icon: Icon?,
    attributes: SimpleTextAttributes,
    link: XDebuggerTreeNodeHyperlink?,
  ) {
    // Any plain message is treated as a sampling error, which also releases the variable's busy
    // flag.
    setErrorMessage(message)
  }

  override fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean) {
    // Without a structured presentation, the raw value text is used both for display and for
    // number parsing.
    variable.newSample(text = value, numberText = value, dataTypeUpdate = type)
  }

  override fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean) {
    val text = XValuePresentationUtil.computeValueText(presentation)
    // Number presentations supply their own numberText; any other presentation falls back to
    // parsing the displayed text.
    val numberPresentation = (presentation as? CidrNumberValuePresentation)
    val numberText = numberPresentation?.numberText ?: text
    variable.newSample(text = text, numberText = numberText, dataTypeUpdate = presentation.type)
  }

  override fun setAlreadySorted(alreadySorted: Boolean) {
  }

  override fun setFullValueEvaluator(fullValueEvaluator: XFullValueEvaluator) {
    throw UnsupportedOperationException()
  }

  override fun errorOccurred(errorMessage: String) {
    variable.samplingError(errorMessage)
  }
}
