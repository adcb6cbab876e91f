// Stand-in for the host platform: a one-line text field for long values (here without the expanding popup).
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

public class ExpandableTextField extends JBTextField {
}
