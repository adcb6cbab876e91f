package com.intellij.openapi.graph.impl.popups

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.graph.base.Edge
import com.intellij.openapi.graph.base.Node
import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBUI
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlin.time.Duration.Companion.milliseconds

/**
 * One instance per project. The popup fields below are shared by every caller, so at most one
 * popup is tracked at a time.
 */
@Service(Service.Level.PROJECT)
class GraphPopupManager<N, E>(cs: CoroutineScope) {
    private var currentPopup: JBPopup? = null

    // mouse event of the current popup
    private var currentMouseEventPoint: Point? = null

    // node or edge of the current popup
    private var currentHitObject: Any? = null //--> Node or Edge

    /**
     * Holds the latest pending hover. Null means nothing is pending. Being a StateFlow, rapid
     * updates conflate, so only the most recent context matters.
     */
    private val mouseMoveFlow = MutableStateFlow<PopupContext<N, E>?>(null)

    data class PopupContext<N, E>(
        val builder: GraphBuilder<N, E>,
        val mouseEvent: MouseEvent,
        val node: Node?,
        val edge: Edge?,
        val clientId: ClientId = ClientId.current
    )

    init {
        cs.launch {
            // The popup opens only after the pointer has sent no new context for 300 ms. Setting
            // the value to null inside that window cancels the pending popup.
            @OptIn(FlowPreview::class)
            mouseMoveFlow.debounce(300.milliseconds).collect { popupContext ->

                if (popupContext == null) return@collect

                // The ClientId was captured when the context was created on the caller's thread.
                // It is restored here because the collector runs in the service scope, not the
                // caller's context.
                withContext(popupContext.clientId.asContextElement()) {
                    val (builder, mouseEvent, node, edge) = popupContext

                    when {
                        // The hit is checked again because a popup may have been shown while the
                        // debounce was waiting. The `!!` cannot fail because isNewNodeHit is false
                        // for null.
                        node.isNewNodeHit() -> {
                            showNodePopup(builder, node!!, mouseEvent)
                        }

                        edge.isNewEdgeHit() -> {
                            showEdgePopup(builder, edge!!, mouseEvent)
                        }
                    }
                }
            }
        }

    }

    fun handleMouseEvent(builder: GraphBuilder<N, E>, mouseEvent: MouseEvent, node: Node?, edge: Edge?) {
        when {
            node.isNewNodeHit() -> {
                mouseMoveFlow.value = PopupContext(builder, mouseEvent, node, edge)
            }

            edge.isNewEdgeHit() -> {
                mouseMoveFlow.value = PopupContext(builder, mouseEvent, node, edge)
            }

            // While a child popup has focus, the context keeps being refreshed instead of hiding,
            // so the open popup survives.
            isChildPopupFocused(mouseEvent) -> {

                mouseMoveFlow.value = PopupContext(builder, mouseEvent, node, edge)
            }

            else -> {
                // The popup is hidden only when the pointer is at least SPACE_AROUND_POINT from
                // where the popup opened and neither node nor edge is the shown object. For
                // example, opened at (100,100) and now at (120,110) gives a distance of about
                // 22.4, so the popup is kept.
                val distance = mouseEvent.point
                // Update the marker when exiting the selected node
                if ((!isNearCurrentPoint(distance)) && (node.isDifferentNode() && edge.isDifferentEdge())) {
                    // cancel current popup flow and hide popup
                    mouseMoveFlow.value?.let { mouseMoveFlow.value = null }
                    hidePopup()
                } else {
                    mouseMoveFlow.value = PopupContext(builder, mouseEvent, node, edge)
                }
            }
        }
    }

    /**
     * All three markers are cleared so that the next node or edge counts as a new hit.
     */
    fun hidePopup() {
        currentPopup?.cancel()
        currentPopup = null
        currentMouseEventPoint = null
        currentHitObject = null
    }

    // true when no popup is shown and the edge belongs to a Graph2D displayed in a Graph2DView
    private fun Edge?.isNewEdgeHit(): Boolean = when {
        // Because this requires currentPopup == null, no second popup is started while one is
        // open.
        currentPopup == null && this != null -> {
            this.graph is Graph2D && (this.graph as Graph2D).currentView is Graph2DView
        }

        else -> false
    }

    // true when no popup is shown and the node belongs to a Graph2D displayed in a Graph2DView
    private fun Node?.isNewNodeHit(): Boolean = when {
        // Because this requires currentPopup == null, no second popup is started while one is
        // open.
        currentPopup == null && this != null -> {
            this.graph is Graph2D && (this.graph as Graph2D).currentView is Graph2DView
        }

        else -> false
    }

    private suspend fun showNodePopup(
        builder: GraphBuilder<N, E>,
        node: Node,
        mouseEvent: MouseEvent,
    ) {
        // Runs on the builder's graph dispatcher.
        withContext(builder.actionExecutor.graphDispatcher) {
            showNodePopup(builder, node, this@GraphPopupManager, mouseEvent)
        }
    }

    private suspend fun showEdgePopup(
        builder: GraphBuilder<N, E>,
        edge: Edge,
        mouseEvent: MouseEvent,
    ) {
        withContext(builder.actionExecutor.graphDispatcher) {
            showEdgePopup(builder, edge, this@GraphPopupManager, mouseEvent)
        }
    }

    /**
     * Runs on the EDT because it creates and shows Swing components.
     */
    private suspend fun prepareAndShowPopup(
        description: String,
        mouseEvent: MouseEvent,
        hitObject: Any?,
    ): JBPopup = withContext(Dispatchers.EDT) {
        // a native popup
        val popupFactory = JBPopupFactory.getInstance()

        // display of multiline HTML markup
        val editorPane = JEditorPane("text/html", description).apply {
            border = JBUI.Borders.empty(PADDING_TOP_AND_BOTTOM, PADDING_LEFT_AND_RIGHT)
            isEnabled = true
            isEditable = false
            font = JLabel().font
            background = JBUI.CurrentTheme.Editor.Tooltip.BACKGROUND
            putClientProperty("JEditorPane.honorDisplayProperties", true)
        }

        // preparing a popup
        val popup = popupFactory.createComponentPopupBuilder(
            editorPane,
            mouseEvent.component as JComponent
        ).createPopup()

        // caching popup info and marker
        currentPopup = popup
        // This is in the source component's coordinates, the same space as the mouseEvent.point
        // values later passed to isNearCurrentPoint.
        currentMouseEventPoint = mouseEvent.point
        currentHitObject = hitObject

        // popup show at mouse location on screen
        popup.show(RelativePoint(mouseEvent))

        popup
    }

    private fun isChildPopupFocused(mouseEvent: MouseEvent) =
        JBPopupFactory.getInstance().isChildPopupFocused(mouseEvent.component as JComponent)

    /**
     * Checks if the current mouse event point is close enough to the given point.
     * @param point The point to compare with the current mouse event point.
     * @return true if the distance between the two points is less than [SPACE_AROUND_POINT], false otherwise.
     */
    private fun isNearCurrentPoint(point: Point): Boolean {
        // With no popup point recorded, this returns false, so the decision falls to the node and
        // edge checks.
        currentMouseEventPoint?.let { mouseEventPoint ->
            return mouseEventPoint.distance(point) < SPACE_AROUND_POINT
        } ?: return false
    }

    /**
     * Checks if the selected node is different from the current hit object.
     * @return True if the selected node is different from the current hit object, false otherwise.
     */
    private fun Node?.isDifferentNode() = this == null || this != currentHitObject

    /**
     * Checks if the given edge is different from the edge that is currently hit.
     * @return true if the edge is different from the edge that is currently hit, false otherwise.
     */
    private fun Edge?.isDifferentEdge() = this == null || this != currentHitObject

    companion object {
        private const val PADDING_TOP_AND_BOTTOM = 10
        private const val PADDING_LEFT_AND_RIGHT = 16
        /**
         * Radius in pixels around the opening point where the popup stays open. The comparison is
         * strict.
         */
        private const val SPACE_AROUND_POINT: Int = 25

        fun <N, E> getInstance(project: Project): GraphPopupManager<N, E> =
            project.service()

    }
}
