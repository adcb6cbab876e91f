package com.intellij.database;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Texts the code fills with values (a console's name, an error, a unit, an object's name) show each value. */
class DatabaseBundleTextsTest {
  @Test
  void textsShowTheValuesTheCodeFills() {
    Map<String, Integer> filled = Map.of(
      "consoles.migration.console.name.to.error", 3,
      "consoles.migration.error.message.to.stacktrace", 2,
      "inline.text.field.accessible.name.time.in.prefix", 1,
      "notification.content.object.with.name.s.already.exists.please.choose.another.name", 1);
    filled.forEach((key, count) -> {
      Object[] values = new Object[count];
      for (int i = 0; i < count; i++) values[i] = "value" + i;
      String text = DatabaseBundle.message(key, values);
      for (Object value : values) assertTrue(text.contains((String)value), key + ": " + text);
    });
  }
}
