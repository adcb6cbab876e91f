// Stand-in for the host platform: the look of action buttons inside text fields.
package com.intellij.openapi.actionSystem.impl;

public class FieldInplaceActionButtonLook extends IdeaActionButtonLook {
}
