/*
 * Writer wrapper that emits one "raised" key value with the text "false" after the first plain
 * attribute it writes.
 */
package app.graphml.realizer;

import app.graphml.writer.XmlWriter;

final class WriterDelegate extends DelegatingWriter {
  /**
   * Cleared on the first hook call, so the key value is written once per instance.
   */
  private boolean firstWarning = true;

  WriterDelegate(XmlWriter writer) {
    super(writer);
  }

  void onWarning(String namespaceUri, String localName, String value) {
    if (firstWarning) {
      firstWarning = false;
      writer.addKeyValue("raised", "false");
    }
  }
}
