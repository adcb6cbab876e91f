// Stand-in for the host platform: a text field that can show extensions (icons with actions) at its ends; here a plain field.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

public class ExtendableTextField extends JBTextField {
}
