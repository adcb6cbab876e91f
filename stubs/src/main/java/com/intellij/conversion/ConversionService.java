// Stand-in for the host platform.
package com.intellij.conversion;

import com.intellij.openapi.util.JDOMUtil;
import org.jdom.Element;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Converts an old project before it opens, without asking: each registered converter's run configurations processor
 * gets the run configurations of the workspace file (.idea/workspace.xml), which is written back when one converted it.
 */
public final class ConversionService {
  private ConversionService() {}

  /** The descriptions of the conversions done. */
  public static List<String> convertSilently(Path projectFolder) {
    Path workspace = projectFolder.resolve(".idea").resolve("workspace.xml");
    if (!Files.isRegularFile(workspace)) return List.of();
    Element root;
    try {
      root = JDOMUtil.load(Files.readString(workspace, StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    catch (org.jdom.JDOMException e) {
      throw new IllegalStateException(e);
    }
    Element runManager = null;
    for (Element component : root.getChildren("component")) {
      if ("RunManager".equals(component.getAttributeValue("name"))) runManager = component;
    }
    if (runManager == null) return List.of();
    List<Element> configurations = new java.util.ArrayList<>();
    for (Element child : runManager.getChildren()) configurations.addAll(child.getChildren("configuration"));
    configurations.addAll(runManager.getChildren("configuration"));
    RunManagerSettings settings = () -> configurations;
    ConversionContext context = () -> projectFolder;
    List<String> done = new java.util.ArrayList<>();
    for (ConverterProvider provider : ConverterProvider.EP_NAME.getExtensionList()) {
      ConversionProcessor<RunManagerSettings> processor = provider.createConverter(context).createRunConfigurationsConverter();
      if (processor == null || !processor.isConversionNeeded(settings)) continue;
      try {
        processor.process(settings);
        done.add(provider.getConversionDescription());
      }
      catch (CannotConvertException e) {
        System.err.println("cannot convert " + workspace + ": " + e.getMessage());
      }
    }
    if (!done.isEmpty()) {
      try {
        Files.writeString(workspace, JDOMUtil.write(root), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return done;
  }
}
