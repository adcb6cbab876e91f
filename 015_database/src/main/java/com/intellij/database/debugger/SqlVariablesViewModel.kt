package com.intellij.database.debugger

import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.frame.presentation.XValuePresentation

/**
 * Makes a view model for variables for UI as XValue-s, that are loaded on demand by request from UI.
 * () Every variable is:
 *    <variable_name> : <variable_type>
 *    <variable_value> or <plain_fields_values> (in valuePresentation)
 * () When the variable is plain (its SqlVariable.fields is null or empty), it has a single value. This single value is presented as <variable_value>
 * ()    otherwise the value is a combination of fields, which is presented as <plain_fields_values>, the comma-separated field values,
 *                  and each field is also presented in UI separately as a child node:
 *                  var/field1: <field_value1>
 *                  var/field2: <field_value2>
 */

class SqlVariablesViewModel(val variables: List<SqlVariable>) {
  /**
   * Only presenters built directly from the variables list, in that order; these become the root
   * children.
   */
  private val topPresenters: MutableCollection<ValuePresenter> = ArrayList<ValuePresenter>(variables.size)
  /**
   * Every presenter, including the nested field presenters of records, so update() can refresh all
   * of them.
   */
  private val allPresenters: MutableCollection<ValuePresenter> = ArrayList<ValuePresenter>(variables.size)
  /**
   * Until update() is called no variable has a value, so every node renders as not assigned.
   */
  private var values: Map<SqlVariable, SqlVariableValue> = NO_VALUES
  private val lock: Any = Any()

  /**
   * Registers the presenter in allPresenters as a side effect, so record fields created in
   * RecordPresenter's init are tracked as well.
   */
  private fun makePresenter(variable: SqlVariable): ValuePresenter =
    if (variable.fields.isNullOrEmpty()) {
      ScalarPresenter(variable)
    } else {
      RecordPresenter(variable)
    }.also { allPresenters.add(it) }

  init {
    for (variable in variables) {
      val presenter = makePresenter(variable)
      topPresenters.add(presenter)
    }
  }

  fun applyTopPresenters(compositeNode: XCompositeNode) {
    applyPresenters(topPresenters, compositeNode)
  }

  internal fun applyPresenters(presenters: Collection<ValuePresenter>, compositeNode: XCompositeNode) {
    val container = XValueChildrenList(presenters.size)
    for (presenter in presenters) {
      container.add(presenter)
    }
    compositeNode.addChildren(container, true)
  }

  /**
   * Runs under the same lock as computePresentation, so a node that is being bound never sees a
   * half-swapped value map.
   */
  fun update(values: Map<SqlVariable, SqlVariableValue>) {
    synchronized(lock) {
      this.values = values
      // Presenters whose node has not been computed yet return early in setApplicablePresentation
      // and pick up the new values when the UI asks for them.
      for (presenter in allPresenters) {
        presenter.updatePresentation()
      }
    }
  }

  abstract inner class ValuePresenter(val variable: SqlVariable) : XNamedValue(variable.name) {
    // set by computePresentation
    private var presentationNode: XValueNode? = null

    /**
     * Keeps the node so later update() calls can repaint it; an exception is logged instead of
     * propagating to the debugger UI.
     */
    override fun computePresentation(node: XValueNode, place: XValuePlace) {
      synchronized(lock) {
        presentationNode = node
        try {
          updatePresentation()
        }
        catch (e: Exception) {
          log.error("Failed to update variable " + variable + " presentation: " + e.message, e)
        }
      }
    }

    internal abstract fun updatePresentation()

    // sets icon, presentable type (<name> : <type>) and value of the node
    // does nothing while presentationNode is null
    protected fun setApplicablePresentation(typeSpec: String, value: String?, hasChildren: Boolean = false) {
      val pn = presentationNode ?: return
      val icon = variable.kind.icon
      if (value != null) {
        pn.setPresentation(icon, AssignedXValuePresentation(typeSpec, value), hasChildren)
      }
      else {
        pn.setPresentation(icon, NotAssignedXValuePresentation(typeSpec), hasChildren)
      }
    }
  }

  inner class ScalarPresenter(variable: SqlVariable) : ValuePresenter(variable) {
    override fun updatePresentation() {
      val v = values[variable]
      // NOT_ASSIGNED is compared by identity, so only that exact marker instance counts as
      // unassigned; any other value is shown.
      val s = if (v != null && v.value !== NOT_ASSIGNED) v.value else null
      val specification = variable.dasType.getSpecification()
      setApplicablePresentation(specification, s, false)
    }
  }

  inner class RecordPresenter(variable: SqlVariable) : ValuePresenter(variable) {
    private val innerPresenters: MutableCollection<ValuePresenter> = ArrayList<ValuePresenter>(variable.fields?.size ?: 0)

    init {
      // Only created for variables with non-empty fields, so this throw guards construction from
      // elsewhere.
      for (f in variable.fields ?: throw IllegalStateException("No fields in variable $variable")) {
        val presenter = makePresenter(f)
        innerPresenters.add(presenter)
      }
    }

    override fun computeChildren(compositeNode: XCompositeNode) {
      applyPresenters(innerPresenters, compositeNode)
    }

    override fun updatePresentation() {
      val b = StringBuilder()
      // Tracks whether any field has a value; if none do, the whole record shows as not assigned
      // instead of a list like "not assigned, not assigned".
      var was = false
      val fields = variable.fields
      for (f in fields!!) {
        // Fields are joined with ", "; for fields valued 1 and unassigned, the text is "1, not
        // assigned".
        if (b.isNotEmpty()) b.append(", ")
        val v = values[f]
        if (v != null && v.value !== NOT_ASSIGNED) {
          b.append(v.value)
          was = true
        }
        else {
          b.append("not assigned")
        }
      }
      val typeSpec = variable.dasType.getSpecification()
      setApplicablePresentation(typeSpec, if (was) b.toString() else null, fields.isNotEmpty())
    }
  }

  private class AssignedXValuePresentation(val theType: String, val theValue: String) : XValuePresentation() {
    override fun getType(): String = theType

    override fun renderValue(renderer: XValueTextRenderer) {
      renderer.renderValue(theValue)
    }
  }

  private class NotAssignedXValuePresentation(val theType: String) : XValuePresentation() {
    override fun getType(): String = theType

    override fun renderValue(renderer: XValueTextRenderer) {
      renderer.renderComment("not assigned")
    }
  }

  companion object {
    val log = Logger.getInstance(SqlVariablesViewModel::class.java)
  }
}
