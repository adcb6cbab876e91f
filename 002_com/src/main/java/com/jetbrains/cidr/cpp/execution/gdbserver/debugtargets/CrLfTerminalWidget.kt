/*
 * Terminal widget whose emulator treats each line feed as a carriage return followed by a line
 * feed, so output that uses bare LF starts each new line at column zero. The constructor turns on
 * auto new line. createTerminalStarter then builds a starter that substitutes CrLfEmulator for the
 * default emulator.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.terminal.JBTerminalSystemSettingsProviderBase
import com.intellij.terminal.JBTerminalWidget
import com.jediterm.terminal.Terminal
import com.jediterm.terminal.TerminalDataStream
import com.jediterm.terminal.TerminalStarter
import com.jediterm.terminal.TtyBasedArrayDataStream
import com.jediterm.terminal.TtyConnector
import com.jediterm.terminal.emulator.JediEmulator
import com.jediterm.terminal.model.JediTerminal

class CrLfTerminalWidget(project: Project, parentDisposable: Disposable)
    : JBTerminalWidget(project, JBTerminalSystemSettingsProviderBase(), parentDisposable) {

    init {
        terminal.setAutoNewLine(true)
    }

    override fun createTerminalStarter(terminal: JediTerminal, connector: TtyConnector): TerminalStarter {
        // The stream's callback forwards to typeAheadManager.onTerminalStateChanged. The starter
        // shares the widget's type-ahead manager and executor service manager.
        val stream = TtyBasedArrayDataStream(connector) { typeAheadManager.onTerminalStateChanged() }
        return object: TerminalStarter(terminal, connector, stream, typeAheadManager, executorServiceManager) {
            override fun createEmulator(dataStream: TerminalDataStream, terminal: Terminal): JediEmulator {
                return CrLfEmulator(dataStream, terminal)
            }
        }
    }

    class CrLfEmulator(dataStream: TerminalDataStream, terminal: Terminal)
        : JediEmulator(dataStream, terminal) {

        override fun processChar(ch: Char, terminal: Terminal) {
            // For example, with the bytes "ok\n" the cursor moves to column zero first, and then
            // the base emulator processes the line feed, giving CR LF behaviour.
            if (ch == '\n') {
                terminal.carriageReturn()
            }
            super.processChar(ch, terminal)
        }

        // Unsupported escape sequences are silently ignored.
        override fun unsupported(vararg sequenceChars: Char) {
        }
    }
}
