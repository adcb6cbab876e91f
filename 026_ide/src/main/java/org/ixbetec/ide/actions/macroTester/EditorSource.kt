package org.ixbetec.ide.actions.macroTester

/** The macro tester editor a caret move came from. */
enum class EditorSource { INPUT, OUTPUT, MACRO_CASE }
