/*
 * Defines the Database page of the color settings, with three text attributes the user can
 * recolor. The preview uses a plain highlighter and a sample query whose tags are mapped to
 * attribute keys, so each color shows in place. Keyword coloring in the preview comes from the tag
 * map alone, because no descriptor here covers keywords.
 */
package com.intellij.database.editor;

import com.intellij.database.DatabaseBundle;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import icons.DatabaseIcons;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatabaseColorSettingsPage implements ColorSettingsPage {
  /**
   * Labels are message pointers, so their text is resolved when it is shown rather than when this
   * array is built.
   */
  public static final AttributesDescriptor[] DESCRIPTORS = new AttributesDescriptor[]{
    new AttributesDescriptor(DatabaseBundle.messagePointer("attribute.descriptor.console.statement.to.execute"), DatabaseColors.CONSOLE_RANGE_TO_EXECUTE),
    new AttributesDescriptor(DatabaseBundle.messagePointer("attribute.descriptor.parameters.parameter"), DatabaseColors.CONSOLE_PARAMETER),
    new AttributesDescriptor(DatabaseBundle.messagePointer("attribute.descriptor.parameters.parameter.usage"), DatabaseColors.CONSOLE_SELECTED_PARAMETER)
  };

  @Override
  public @Nullable Icon getIcon() {
    return DatabaseIcons.Dbms;
  }

  @Override
  public @NotNull SyntaxHighlighter getHighlighter() {
    // The plain highlighter styles nothing itself; every color in the preview comes from the tags
    // in the demo text.
    return new PlainSyntaxHighlighter();
  }

  @Override
  public @NotNull String getDemoText() {
    // ste wraps the whole statement and par marks :id. s_par marks both :count usages, so the
    // selected-parameter color appears twice. The closing semicolon sits outside ste, so it falls
    // outside the statement range.
    return "<ste><kwd>select</kwd> *\n" +
           "<kwd>from</kwd> amounts\n" +
           "<kwd>where</kwd> id = <par>:id</par>\n" +
           "  <kwd>and</kwd> refCount = <s_par>:count</s_par>\n" +
           "  <kwd>and</kwd> quantity = <s_par>:count</s_par></ste>;";
  }

  @Override
  public @Nullable Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // A fresh map is built on each call, with one entry for each tag used in the demo text.
    Map<String, TextAttributesKey> map = new HashMap<>();
    map.put("kwd", DefaultLanguageHighlighterColors.KEYWORD);
    map.put("ste", DatabaseColors.CONSOLE_RANGE_TO_EXECUTE);
    map.put("par", DatabaseColors.CONSOLE_PARAMETER);
    map.put("s_par", DatabaseColors.CONSOLE_SELECTED_PARAMETER);
    return map;
  }

  @Override
  public AttributesDescriptor @NotNull [] getAttributeDescriptors() {
    return DESCRIPTORS;
  }

  @Override
  public ColorDescriptor @NotNull [] getColorDescriptors() {
    // The page offers text attributes only, with no standalone color settings.
    return ColorDescriptor.EMPTY_ARRAY;
  }

  @Override
  public @NotNull String getDisplayName() {
    return DatabaseBundle.message("DatabaseColorSettingsPage.configurable.name.database");
  }
}
