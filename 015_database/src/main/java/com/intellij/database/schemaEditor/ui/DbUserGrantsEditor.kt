/*
 * Edits the grants held by a database user or role, one table row per target object. A
 * ListTableModel of GrantForObject rows is filled from the model state on reset and written back
 * to it on apply, and any table model event reports the editor as modified. The object column's
 * editor offers completion over elements near the edited object. It turns typed text into a
 * resolved or unresolved grant target and passes the chosen object's id to the grants column
 * editor. The renderer shows the target's kind icon and its qualified name with the qualifier in
 * grey.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.url.FieldSize
import com.intellij.database.datagrid.setupDynamicRowHeight
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicGrantee
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.properties.Grants
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPresentation
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.applier.DbUserGrantsModelApplier
import com.intellij.database.schemaEditor.model.applier.match
import com.intellij.database.schemaEditor.model.applier.namePart
import com.intellij.database.schemaEditor.model.state.DbUserGrantsModelState
import com.intellij.database.schemaEditor.model.state.DbUserGrantsModelState.GrantForObject
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.ObjectPath
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TextFieldWithAutoCompletionListProvider
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.Functions
import com.intellij.util.containers.JBIterable
import com.intellij.util.text.nullize
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.ListTableModel
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.event.TableModelListener
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

class DbUserGrantsEditor<G : Grants.Grant, U : BasicGrantee> constructor(controller: DbEditorController, model: DbModelRef<U, DbUserGrantsModelState<G>>) : DbVisualEditorBase<U, DbUserGrantsModelState<G>>(controller, model) {
  private val myObjectColumn: ObjectColumnInfo = ObjectColumnInfo()
  private val myGrantsColumn: GrantsColumnInfo<GrantForObject<G>> = object : GrantsColumnInfo<GrantForObject<G>>(grantCtl()) {}
  /**
   * An added row starts as an empty GrantForObject bound to the current grant controller, not as a
   * null item.
   */
  private val myModel: ListTableModel<GrantForObject<G>> = object : ListTableModel<GrantForObject<G>>(*arrayOf<ColumnInfo<*, *>>(myObjectColumn, myGrantsColumn)) {
    override fun addRow() {
      super.addRow(GrantForObject(grantCtl()))
    }
  }

  private val myTable: TableView<GrantForObject<G>>
  val table: JTable
    get() = myTable
  val grants: List<GrantForObject<G>>
    get() = myModel.getItems()
  private val myComponent: JComponent

  private var myCompletionSource: DasDataSource? = null

  init {
    // Every table model event marks the editor modified, including row edits made through the
    // column setValue.
    myModel.addTableModelListener(TableModelListener {
      modified()
    })
    myTable = TableView(myModel)
    // Both columns have empty titles, so the header is dropped.
    myTable.setTableHeader(null)
    myTable.setShowGrid(false)
    myTable.setupDynamicRowHeight()
    myComponent = ToolbarDecorator.createDecorator(myTable).createPanel()
    // This must run after myObjectColumn is built, because updateCompletion writes into its
    // editor's completion list.
    initCompletion()
  }

  override fun applyImpl() {
    state.setGrants(myModel.getItems())
  }

  override fun resetImpl() {
    // Completion is rebuilt before the rows are set, since the edited path in the state may have
    // changed.
    updateCompletion()
    myModel.setItems(state.grants)
  }

  fun reset(items: Collection<GrantForObject<G>>) {
    // An equal list leaves the rows alone, so no table event fires and modified() is not called.
    if (items == myModel.getItems()) return
    myModel.setItems(items.toMutableList())
  }

  private fun initCompletion(): Unit {
    // The data source is looked up once here, and updateCompletion re-resolves it by uniqueId on
    // each call.
    myCompletionSource = controller.getModelController().getDataSource(getIdentity())
    updateCompletion()
  }

  private fun updateCompletion(): Unit {
    // Walks from the edited path up through its ancestors and takes the first BasicElement found
    // in the data source. The model root is the last fallback, so the nearest existing object
    // wins. If the data source is unset or cannot be found, this is null.
    val editedEl: BasicElement? = myCompletionSource?.run<DasDataSource, BasicElement?> {
      val cs: DbDataSource? = DbPsiFacade.getInstance(controller.getProject()).findDataSource(uniqueId)
      if (cs != null) {
        val editedPath: ObjectPath? = state.editedPath
        val iterable: JBIterable<ObjectPath> = JBIterable.generate(editedPath) {
          it.parent
        }
        return@run iterable
          .flatten {
            DbSqlUtil.findObjects(cs, it)
          }
          .append((cs.getModel() as? BasicModel)?.getRoot())
          .filter<BasicElement>(BasicElement::class.java)
          .first()
      }
      else {
        return@run null
      }
    }
    // A null element yields null targets, which clears the completion list.
    val targets: List<BasicElement>? = editedEl?.let { getTargets(it).toList() }
    myObjectColumn.myEditor.myCompletion.setItems(targets)
  }

  private fun getTargets(element: BasicElement): JBIterable<BasicElement> {
    // The parent is dropped if it is not a BasicElement. It is followed by every element of every
    // target family the controller gives for this element.
    val res: JBIterable<BasicElement> = JBIterable.of(element.getParent()).filter(BasicElement::class.java)
      .append(grantCtl().targetFamiliesFor(element).flatten(Functions.identity()))
    return res
  }

  override fun getComponent(): JComponent = myComponent

  override fun getFieldSize(): FieldSize = FieldSize.LARGE

  override fun isVertical() = true

  // Splits a qualified name into its parts, innermost part first
  private fun parse(text: String): List<String> {
    // Empty text and "server" give no parts, so callers fall back to an empty innermost name.
    if (text.isEmpty() || text == "server") return listOf()
    val dialect = DbSqlUtil.getSqlDialect(dbms)
    val fragment =  SqlPsiFacade.getInstance(controller.getProject()).createExpressionFragment(dialect, null, null, text, false, true)
    val ref = PsiTreeUtil.getChildOfType(fragment, SqlReferenceExpression::class.java)
    // If the dialect does not parse the text as a reference, it is split on dots instead. For
    // example, "db.s.t" gives [t, s, db].
    if (ref == null) return text.split('.').reversed()
    // Follows the qualifier chain from the outermost reference inward. For example, "s.t" gives
    // [t, s].
    return generateSequence(ref) { it.qualifierExpression as? SqlReferenceExpression }.map { it.name }.toList()
  }

  override fun isScrolling(): Boolean {
    return true
  }

  /**
   * This assumes the applier is a DbUserGrantsModelApplier, and the cast throws otherwise.
   */
  fun grantCtl(): Grants.Controller<G, U> = (applier as DbUserGrantsModelApplier<G, U>).grantCtl

  /**
   * Climbs from e, prepending each name part with a dot, until it reaches an element of kind r or
   * one without a parent. Table t in schema s with r = schema kind gives "t". If nothing was
   * added, e's own name part is returned, and a null e gives "".
   */
  fun qualified(e: BasicElement?, r: ObjectKind?): String {
    val res: StringBuilder = StringBuilder()
    var cur = e
    while (cur?.getKind() != r && cur != null && cur.getParent() != null) {
      if (res.isNotEmpty()) res.insert(0, '.')
      res.insert(0, namePart(grantCtl(), cur))
      cur = cur.getParent()
    }
    if (res.isEmpty() && cur != null) return namePart(grantCtl(), cur)
    return res.toString()
  }

  override fun isEmpty(): Boolean = myModel.rowCount == 0

  /**
   * The cell value is the row item itself. setValue copies the editor's result into that item in
   * place, so the row object keeps its identity.
   */
  private inner class ObjectColumnInfo : ColumnInfo<GrantForObject<G>, GrantForObject<G>>("") {
    private val myRenderer: TableCellRenderer = ObjectRenderer()
    val myEditor = ObjectEditor()

    override fun valueOf(o: GrantForObject<G>): GrantForObject<G> = o

    override fun setValue(item: GrantForObject<G>, value: GrantForObject<G>) {
      item.copyFrom(value)
    }

    override fun getRenderer(user: GrantForObject<G>): TableCellRenderer = myRenderer

    override fun isCellEditable(user: GrantForObject<G>): Boolean = true

    override fun getEditor(user: GrantForObject<G>): TableCellEditor = myEditor
  }

  inner class ObjectEditor : ObjectEditorBase<BasicElement>(controller.getProject()) {
    /**
     * This is the row being edited. It is captured when editing starts and compared on commit to
     * detect unchanged text.
     */
    var myEdited: GrantForObject<G>? = null

    override fun createCompletionProvider(): TextFieldWithAutoCompletionListProvider<BasicElement> {
      return object : TextFieldWithAutoCompletionListProvider<BasicElement>(emptyList()) {
        /**
         * Lookup strings are qualified up to the kind of the edited object's parent, the same
         * boundary match() uses when committing.
         */
        override fun getLookupString(item: BasicElement): String = qualified(item, state.editedPath?.parent?.kind)
      }
    }

    override fun getTableCellEditorComponent(table: JTable, value: Any, isSelected: Boolean, row: Int, column: Int): Component {
      myEdited = value as? GrantForObject<G>
      myField.setText(myEdited?.objText ?: "")
      // ROOT uses the DBMS icon, other kinds use their presentation icon, and a missing row or
      // kind shows an empty icon.
      myIcon.setIcon(myEdited?.objKind?.run {
        if (this == ObjectKind.ROOT) dbms.icon else DbPresentation.getIcon(this)
      } ?: EmptyIcon.ICON_16)
      return myComponent
    }

    override fun getCellEditorValue(): Any {
      val ctl  = grantCtl()
      val res = GrantForObject<G>(ctl)
      // If the text is unchanged, a copy of the original row is returned, keeping its resolved
      // key, kind and id.
      if (myEdited?.objText == myField.text) {
        res.copyFrom(myEdited!!)
        return res
      }
      res.objText = myField.text
      val qName = parse(myField.text)
      // Candidates are looked up by the innermost name part. The first one that match() accepts
      // against the full part list from index 0 becomes the target.
      val target = myCompletion.getItems(qName.firstOrNull().orEmpty(), false, null).firstOrNull {
        match(grantCtl(), it, state.editedPath?.parent?.kind, qName, 0)
      }
      // An unresolved target takes the innermost name part, because the list is ordered innermost
      // first.
      val g = if (target == null) ctl.create()
              .let { ctl.withUnresolvedTarget(it, qName.firstOrNull().orEmpty()) }
              else
              grantCtl().create()
                .let { ctl.withTarget(it, target)}
      res.objKey = g
      // An unresolved target is stored with kind NONE.
      res.objKind = target?.getKind() ?: ObjectKind.NONE
      // The id stays null when the target is unresolved or the matcher has no original owner.
      res.objId = target?.let {controller.getModelController().matcher.originalOwner?.identify(it)}
      // The grants column editor receives the new object id.
      myGrantsColumn.myEditor.updateStructure(controller, res.objId)
      return res
    }
  }

  private inner class ObjectRenderer : BaseRenderer(JPanel(BorderLayout())) {
    private val myLabel: SimpleColoredComponent = SimpleColoredComponent()

    init {
      myComponent.add(myLabel, BorderLayout.NORTH)
      myLabel.setTransparentIconBackground(true)
      myLabel.setOpaque(false)
    }

    override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                               row: Int, column: Int): Component {
      val grant = value as? GrantForObject<*>
      myLabel.clear()
      myLabel.setIcon(dbms.run {
        if (grant?.objKind == ObjectKind.ROOT)
          icon
        else
          DbPresentation.getIcon(this, grant?.objKind ?: ObjectKind.NONE) ?: EmptyIcon.ICON_16
      })
      // Without row text, the edited object's parent name is shown, and with neither, a grey
      // "unknown" label appears.
      val qName = grant?.objText?.nullize() ?: state.editedPath?.parent?.name?.nullize()
      if (qName == null)
        myLabel.append(DatabaseBundle.message("DbObjectGrantsEditor.label.unknown"), SimpleTextAttributes.GRAY_ATTRIBUTES)
      else {
        // The name is split at the last dot. "s.t" shows "s." in grey and "t" plainly.
        val dot = qName.lastIndexOf('.')
        if (dot != -1) {
          myLabel.append(qName.substring(0, dot + 1), SimpleTextAttributes.GRAY_ATTRIBUTES)
          myLabel.append(qName.substring(dot + 1))
        }
        else
          myLabel.append(qName)
      }
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
    }
  }
}
