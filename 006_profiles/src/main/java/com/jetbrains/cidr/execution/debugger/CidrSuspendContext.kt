package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.StopPlace
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import java.io.File

/** The stopped program: a stack for each thread, the one that stopped active. */
class CidrSuspendContext(val process: CidrDebugProcess, val stopPlace: StopPlace, threads: List<LLThread>) : XSuspendContext() {
  private val stacks: List<CidrExecutionStack> =
    (threads.ifEmpty { listOf(stopPlace.thread) }).map { CidrExecutionStack(process, it, if (it.id == stopPlace.thread.id) stopPlace.frame else null) }

  override fun getActiveExecutionStack(): CidrExecutionStack = stacks.firstOrNull { it.thread.id == stopPlace.thread.id } ?: stacks.first()

  override fun getExecutionStacks(): Array<XExecutionStack> = stacks.toTypedArray()
}

/** The stack of one thread; its frames come from the driver when asked for. */
class CidrExecutionStack(val process: CidrDebugProcess, val thread: LLThread, topFrame: LLFrame?) : XExecutionStack(thread.displayName) {
  private val top: CidrStackFrame? = topFrame?.let { CidrStackFrame(process, thread, it) }

  override fun getTopFrame(): CidrStackFrame? = top

  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    process.postCommand { driver ->
      val frames = driver.getFrames(thread.id, firstFrameIndex, MAX_FRAMES)
      container.addStackFrames(frames.map { CidrStackFrame(process, thread, it) }, true)
    }.exceptionally {
      container.errorOccurred(it.cause?.message ?: it.message ?: it.toString())
      null
    }
  }

  companion object {
    private const val MAX_FRAMES = 1000
  }
}

/** A frame: its source place, its variables, and an evaluator in its scope. */
class CidrStackFrame(val process: CidrDebugProcess, val thread: LLThread, val frame: LLFrame) : XStackFrame() {
  private val evaluator = CidrEvaluator(this)

  override fun getEvaluator(): CidrEvaluator = evaluator

  override fun getSourcePosition(): XSourcePosition? {
    val path = frame.fullPath ?: return null
    if (frame.line < 0) return null
    val file = VfsUtil.findFileByIoFile(File(path), false) ?: return null
    return XDebuggerUtil.getInstance().createPosition(file, frame.line)
  }

  override fun customizePresentation(component: ColoredTextContainer) {
    component.append(frame.function, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    val place = when {
      frame.file != null && frame.line >= 0 -> "${frame.file}:${frame.line + 1}"
      frame.module != null -> frame.module
      else -> null
    }
    if (place != null) component.append(" $place", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES)
  }

  override fun computeChildren(node: XCompositeNode) {
    process.postCommand { driver ->
      val children = XValueChildrenList()
      for (variable in driver.getVariables(thread.id, frame.index)) children.add(CidrValue(this, variable))
      node.addChildren(children, true)
    }.exceptionally {
      node.setErrorMessage(it.cause?.message ?: it.message ?: it.toString())
      null
    }
  }
}

/** A value of a frame: a variable, a member or an evaluated expression. */
class CidrValue(val frame: CidrStackFrame, val value: LLValue) : XNamedValue(value.name) {
  override fun computePresentation(node: XValueNode, place: XValuePlace) {
    node.setPresentation(null, value.type, value.value ?: "", value.hasChildren)
  }

  override fun getEvaluationExpression(): String = value.expression

  override fun computeChildren(node: XCompositeNode) {
    if (!value.hasChildren) return super.computeChildren(node)
    frame.process.postCommand { driver ->
      val children = XValueChildrenList()
      for (child in driver.getChildren(frame.thread.id, frame.frame.index, value)) children.add(CidrValue(frame, child))
      node.addChildren(children, true)
    }.exceptionally {
      node.setErrorMessage(it.cause?.message ?: it.message ?: it.toString())
      null
    }
  }
}
