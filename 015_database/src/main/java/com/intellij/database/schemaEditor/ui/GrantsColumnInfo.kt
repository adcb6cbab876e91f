/*
 * Supplies a table column whose cells show and edit the privilege states of a GrantData row. The
 * renderer lists granted, revoked and denied privileges on up to three lines, naming columns
 * through the editor's position-to-name map. The editor holds a tree table of privilege nodes with
 * per-column children. updateStructure builds those nodes from metadata and column names,
 * updateValues copies the edited row's states onto them when editing starts, and
 * getCellEditorValue collects the states into a new GrantData. The tree is shown in a popup opened
 * beside the cell and closed when editing stops.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.model.properties.Grants
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.GrantData
import com.intellij.database.schemaEditor.StateKey
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBBox
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeColumnInfo
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.AbstractTableCellEditor
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.update.UiNotifyConnector

import it.unimi.dsi.fastutil.ints.Int2ObjectMap
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap

import java.awt.Component
import java.awt.Point
import java.util.BitSet
import java.util.TreeSet

import javax.swing.BoxLayout
import javax.swing.JTable
import javax.swing.JTree
import com.intellij.ui.ColoredTreeCellRenderer
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer
import javax.swing.tree.DefaultMutableTreeNode

import org.jetbrains.annotations.Nls

/**
 * The cell value is the row object itself, so the renderer and editor receive the whole GrantData
 * rather than one field.
 */
open class GrantsColumnInfo<D : GrantData>(grantCtl: Grants.Controller<*, *>) : ColumnInfo<D, D>("") {
    private val myRenderer: TableCellRenderer = GrantsRenderer()
    /**
     * A single editor serves every row, and its cNames map is also what getColName reads, so
     * rendered column names follow the last updateStructure call.
     */
    val myEditor : GrantsEditor = GrantsEditor(grantCtl)


    override fun valueOf(o: D): D = o

    /**
     * Replaces the row's grants wholesale: a null value leaves the row with no grants at all.
     */
    override fun setValue(user: D, value: D?) {
        user.grants.clear()
        if (value != null) {
            user.grants.putAll(value.grants);
        }
    }

    override fun getRenderer(user: D): TableCellRenderer {
        return myRenderer
    }

    override fun isCellEditable(user: D): Boolean {
        return true
    }

    override fun getEditor(user: D?): TableCellEditor {
        return myEditor
    }


    inner class GrantsRenderer : BaseRenderer(JBBox(BoxLayout.Y_AXIS)) {
        private val myGrant = SimpleColoredComponent()
        private val myRevoke = SimpleColoredComponent()
        private val myDeny = SimpleColoredComponent()

        init {
            setUp(myGrant)
            setUp(myRevoke)
            setUp(myDeny)

            myComponent.add(myGrant)
            myComponent.add(myRevoke)
            myComponent.add(myDeny)
            myComponent.border = JBUI.Borders.empty(JBUI.scale(2), 0)
        }

        /**
         * Each call clears and refills all three lines, because one renderer component is reused
         * for every cell.
         */
        override fun getTableCellRendererComponent(table: JTable,
                                                   value: Any?,
                                                   isSelected: Boolean,
                                                   hasFocus: Boolean,
                                                   row: Int,
                                                   column: Int): Component {
            val g: GrantData? = value as? GrantData
            appendGrants(myGrant, DatabaseBundle.message("DbObjectGrantsEditor.label.grant"),
                         extractPermissions(g, Grants.State.GRANT))
            appendGrants(myRevoke, DatabaseBundle.message("DbObjectGrantsEditor.label.revoke"),
                         extractPermissions(g, Grants.State.REVOKE))
            appendGrants(myDeny, DatabaseBundle.message("DbObjectGrantsEditor.label.deny"),
                         extractPermissions(g, Grants.State.DENY))
            // appendGrants has already cleared and hidden the grant line when it had nothing to
            // show, so the placeholder text is appended to an empty line made visible again.
            if (g == null || g.grants.isEmpty()) {
                myGrant.isVisible = true
                myGrant.append(DatabaseBundle.message("DbObjectGrantsEditor.label.no.grants"), SimpleTextAttributes.GRAY_ATTRIBUTES)
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
        }

        private fun setUp(line: SimpleColoredComponent) {
            line.isOpaque = false
            line.ipad = JBInsets.emptyInsets()
        }

        private fun appendGrants(comp: SimpleColoredComponent, title: @Nls String, perms: Set<String>) {
            val visible = !perms.isEmpty()
            comp.isVisible = visible
            comp.clear()
            if (!visible) return
            comp.append(title, SimpleTextAttributes.GRAY_ATTRIBUTES)
            comp.append(" ")
            comp.append(StringUtil.join(perms, ", "))
        }

        /**
         * Builds one sorted entry per privilege, with a trailing "+" for grant-option states and
         * the affected columns in parentheses. With cNames {1:"id", 3:"name"} and a
         * GRANT_WITH_GRANT_OPTION entry "SELECT" whose BitSet is {1,3}, the result is
         * "SELECT+(id,name)". A privilege with an empty BitSet is shown with no parentheses.
         */
        private fun extractPermissions(grants: GrantData?, state: Grants.State): Set<String> {
            if (grants == null) return emptySet()
            val res: MutableSet<String> = TreeSet()
            val items: MutableMap<String, BitSet> = grants.groupColumnsForState(state)
            for ((key, value) in items) {
                val text = StringBuilder()
                text.append(key)
                if (state.withGrantOption) text.append("+")
                if (!value.isEmpty) {
                    text.append('(')
                    // BitSet.stream yields set bits in ascending order, so columns are listed by
                    // position, not by name.
                    val iterable: JBIterable<Int> = JBIterable.once(value.stream().boxed().iterator())
                    StringUtil.join(iterable, { idx: Int? -> getColName(idx!!) }, ",", text)
                    text.append(')')
                }
                res.add(text.toString())
            }
            // Entries held with grant option are merged into the grant line. Because the set is a
            // TreeSet, "SELECT" and "SELECT+" end up next to each other.
            if (state == Grants.State.GRANT) {
                res.addAll(extractPermissions(grants, Grants.State.GRANT_WITH_GRANT_OPTION))
            }
            return res
        }
    }

    /**
     * state is null when the row has no entry for the privilege. unknown marks a privilege found
     * in the edited value but absent from the metadata's privilege list.
     */
    data class PermData(val perm : @Nls String, var state : Grants.State?, val unknown: Boolean)
    /**
     * An empty colName marks a position with no known column; the tree renderer then shows it as
     * "#" plus the position.
     */
    data class ColumnPermData(val colName : String, val position : Int, var state: Grants.State?)

    inner class GrantsEditor(val myGrantCtl: Grants.Controller<*, *>) : AbstractTableCellEditor() {
        val root: DefaultMutableTreeNode = DefaultMutableTreeNode("ROOT")

        val cNames: Int2ObjectMap<String> = Int2ObjectOpenHashMap()
        var myMeta: BasicMetaObject<*>? = null
        private val myModel: ListTreeTableModelOnColumns
        private val myTable : TreeTable

        private var current: JBPopup? = null

        private var editedValue : GrantData? = null

        init {
            val infos: Array<ColumnInfo<*, *>> = arrayOf<ColumnInfo<*, *>>(
                    TreeColumnInfo(""),
                    GrantsColumnInfoGrantsEditorMyModelClosure(this))
            myModel = ListTreeTableModelOnColumns(root, infos)
            myTable = TreeTable(myModel)
            myTable.isRootVisible = false
            myTable.tableHeader = null
            myTable.setTreeCellRenderer(object : ColoredTreeCellRenderer() {
                override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean,
                                                   row: Int, hasFocus: Boolean) {
                    // A privilege row shows the privilege, a column row the column's name (or its position when unknown).
                    when (val uo = (value as? DefaultMutableTreeNode)?.userObject) {
                        is PermData -> append(uo.perm, if (uo.unknown) SimpleTextAttributes.GRAY_ATTRIBUTES else SimpleTextAttributes.REGULAR_ATTRIBUTES)
                        is ColumnPermData -> append(uo.colName.ifEmpty { "#" + uo.position })
                    }
                }
            })
        }


        /**
         * Maps each column child's position to its name. Children that the owner cannot resolve
         * are skipped, and a repeated position keeps the name seen last.
         */
        private fun extractColNames(owner: ElementOwner,
                                    identity: ElementIdentity<*>): Int2ObjectOpenHashMap<String> {
            val colNames = Int2ObjectOpenHashMap<String>()
            val cMeta = BasicMetaUtils.findChild(identity.metaObject, ObjectKind.COLUMN)
            colNames.clear()
            if (cMeta != null) {
                val children = owner.getChildren(identity, cMeta)
                if (children != null) {
                    for (child in children) {
                        val element = owner.find(child) as BasicArrangedElement?
                        if (element != null) {
                            colNames.put(element.position.toInt(), element.name)
                        }
                    }
                }
            }
            return colNames
        }


        fun updateStructure(controller: DbEditorController,
                            identity: ElementIdentity<*>?) {
            val modelController = controller.modelController
            // Falls back to the matcher's original owner when there is no actual owner. Without an
            // owner or identity, no column names are passed on.
            val owner = modelController.actualOwner ?: modelController.matcher.originalOwner
            val colNames: Int2ObjectOpenHashMap<String>? =
                    if (owner != null && identity != null) extractColNames(owner, identity) else null
            updateStructure(identity?.metaObject, colNames)
        }

        /**
         * Rebuilds the tree from scratch, so any states from an earlier edit are lost;
         * updateValues must run afterwards to restore them. With a null meta, the column names are
         * still stored but the tree is left empty.
         */
        fun updateStructure(meta: BasicMetaObject<*>?, colNames: Int2ObjectMap<String>?) {
            root.removeAllChildren()
            cNames.clear()
            val poses = colNames?.keys?.sorted() ?: emptyList()
            for (pos in poses) {
                cNames.put(pos, colNames?.get(pos))
            }
            myMeta = meta
            meta ?: return
            val privs = myGrantCtl.possiblePrivileges(meta).sorted()
            val colMeta = BasicMetaUtils.findChild(meta, ObjectKind.COLUMN)
            val colPrivs : Set<String> = if(colMeta!=null) (myGrantCtl.possiblePrivileges(colMeta).toSet()) else emptySet()
            for (p in privs) {
                val pNode = DefaultMutableTreeNode(PermData(p, null, false))
                // Column children are added only for privileges that the column metadata also
                // lists, and only when at least one column name is known. Every such privilege
                // gets one child per known position, in ascending order.
                if(!cNames.isEmpty() && colPrivs.contains(p)) {
                    for (pos in poses) {
                        val o = cNames.get(pos)
                        pNode.add(DefaultMutableTreeNode(ColumnPermData(o, pos, null)))
                    }
                }
                root.add(pNode)
            }
            myModel.reload()
        }

        /**
         * Unknown privilege nodes and nameless column nodes from an earlier edit are removed
         * first, then the current value's states are written onto the remaining nodes. The
         * children are copied to a list before removing, because removeFromParent would otherwise
         * change the enumeration being walked.
         */
        private fun updateValues(grants: GrantData?) {
            editedValue = grants
            val values = grants?.grants ?: emptyMap()
            val processed = LinkedHashMap<StateKey, DefaultMutableTreeNode>()
            for (pNode in children(root).toList()) {
                val p = pNode.userObject as? PermData ?: continue
                if (p.unknown) {
                    pNode.removeFromParent()
                    continue
                }
                val key = StateKey(p.perm, null)
                p.state = values[key]
                processed[key] = pNode
                for (cNode in children(pNode).toList()) {
                    val cp = cNode.userObject as? ColumnPermData ?: continue
                    val columnKey = StateKey(p.perm, cp.position)
                    cp.state = values[columnKey]
                    // Only named column nodes are recorded. A nameless node is dropped here, and
                    // the last pass below recreates it if the value still refers to that position.
                    if (cp.colName.isNotEmpty()) processed[columnKey] = cNode
                    if(cp.colName.isEmpty()){
                        cNode.removeFromParent()
                    }
                }
            }
            // use known column names
            val poses = cNames.keys.sorted()
            // A privilege present in the value (on the object, or on columns only) but absent from
            // the metadata list gets its own node, marked unknown, with a child for every known
            // column.
            for (k in values.keys) {
                // add unknown perm
                val pKey = StateKey(k.perm, null)
                // Every column of such a privilege receives its state from the value, or null. All
                // these keys are recorded, so the final pass does not duplicate them.
                if (!processed.containsKey(pKey)) {
                    val pNode = DefaultMutableTreeNode(PermData(k.perm, values[pKey], true))
                    root.add(pNode)
                    processed[pKey] = pNode
                    for (i in poses.indices) {
                        val pos = poses[i]
                        val key = StateKey(k.perm, pos)
                        val o1 = cNames.get(pos)
                        val cNode = DefaultMutableTreeNode(ColumnPermData(o1, pos, values[key]))
                        pNode.add(cNode)
                        processed[key] = cNode
                    }
                }
            }

            // add column node without column name
            for ((k, s) in values) {
                // A column-level entry whose position has no known column name is attached, with
                // an empty name, to its privilege node, which the pass above has made if missing.
                if (k.pos != null && !processed.containsKey(k)) {
                    val pNode = processed[StateKey(k.perm, null)]
                    pNode ?: continue
                    val pos = k.pos!!
                    val cNode = DefaultMutableTreeNode(ColumnPermData("", pos, s))
                    pNode.add(cNode);
                }
            }
            myModel.reload()
        }

        /**
         * The in-cell component is a fresh renderer showing the current value, and the real
         * editing happens in the popup. The tree is refilled before the popup opens, so the popup
         * always shows this row's states.
         */
        override fun getTableCellEditorComponent(table: JTable,
                                                 value: Any?,
                                                 isSelected: Boolean,
                                                 row: Int,
                                                 column: Int): Component {
            val component: Component =
                    GrantsRenderer().getTableCellRendererComponent(table, value, isSelected, true, row, column)

            updateValues(value as? GrantData)
            // The popup is anchored at the cell component's top-left corner, so it waits until
            // that component is first shown on screen. Any popup still open from an earlier edit
            // is closed first.
            UiNotifyConnector.doWhenFirstShown(component) {
                val prev: JBPopup? = current
                if (prev != null) {
                    prev.closeOk(null)
                }
                val popup: JBPopup = JBPopupFactory.getInstance()
                        .createComponentPopupBuilder(ScrollPaneFactory.createScrollPane(myTable, true), myTable)
                        .addListener(GrantsColumnInfoGrantsEditorPopupCloseListener(this))
                        .setMinSize(JBUI.size(300, 250)).setRequestFocus(true).createPopup()
                popup.show(RelativePoint(component, Point(0, 0)))
                current = popup
            }
            return component
        }

        /**
         * Closing the popup before finishing the edit keeps the popup from outliving the cell
         * edit.
         */
        override fun stopCellEditing(): Boolean {
            val prev: JBPopup? = current
            if (prev != null) {
                prev.closeOk(null)
            }
            return super.stopCellEditing()
        }

        /**
         * Walks the tree in display order and keeps only nodes whose state is not null, so
         * clearing a state removes that entry from the result. Keys equal to ones in the edited
         * value are replaced by the existing StateKey objects.
         */
        override fun getCellEditorValue(): Any {
            val existingKeys = editedValue?.grants?.keys?.associateBy { it } ?: emptyMap()
            val res = GrantData()
            for (pNode in children(root)) {
                val p = pNode.userObject as? PermData ?: continue
                p.state?.also { res.grants.put(existingKeys.useExisting(StateKey(p.perm, null)), it) }
                for (cNode in children(pNode)) {
                    val cp = cNode.userObject as? ColumnPermData ?: continue
                    cp.state?.also { res.grants.put(existingKeys.useExisting(StateKey(p.perm, cp.position)), it) }
                }
            }
            return res
        }

        /**
         * The returned iterable is single-use, so callers that remove nodes while looping first
         * copy it with toList.
         */
        fun children(node: DefaultMutableTreeNode): JBIterable<DefaultMutableTreeNode> =
                JBIterable.once(node.children().asIterator()).filter(DefaultMutableTreeNode::class.java)

        private fun Map<StateKey, StateKey>.useExisting(key: StateKey) = get(key) ?: key
    }

    /**
     * Returns null for a position missing from the editor's map.
     */
    private fun getColName(idx: Int) = myEditor.cNames.get(idx);

}
