/*
 * Migrates stored run configurations of the listed types whose before-run task is the plain build
 * task, switching that task to the compound build task. isConversionNeeded in the processor
 * reports whether any stored configuration qualifies, and process applies the same per-element
 * test before rewriting each match in place. Only the first option under the first method element
 * of a configuration is examined.
 */
package com.jetbrains.cidr.cpp.execution.compound.migration;

import com.intellij.conversion.CannotConvertException;
import com.intellij.conversion.ConversionProcessor;
import com.intellij.conversion.ProjectConverter;
import com.intellij.conversion.RunManagerSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundBuildBeforeRunTaskProviderKt;
import com.jetbrains.cidr.execution.CidrBuildBeforeRunTaskProvider;

import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

public class CidrCompoundRunConfigurationConverter extends ProjectConverter {
  public static final String EMBEDDED_GDBSERVER_TYPE_ID = "com.jetbrains.cidr.embedded.customgdbserver.type";
  /**
   * Type IDs eligible for migration; CidrMigrationCompoundConfigurationType asserts its own ID
   * appears here.
   */
  static final List<String> MIGRATION_LIST = Arrays.asList(EMBEDDED_GDBSERVER_TYPE_ID, "com.jetbrains.cidr.remote.gdbserver.type");

  @Override
  public @Nullable ConversionProcessor<RunManagerSettings> createRunConfigurationsConverter() {
    return new ConversionProcessor<>() {
      @Override
      public boolean isConversionNeeded(RunManagerSettings settings) {
        // A single qualifying run configuration is enough to request conversion.
        return ContainerUtil.exists(settings.getRunConfigurations(), element -> CidrCompoundRunConfigurationConverter.isConversionNeeded(element));
      }

      @Override
      public void process(RunManagerSettings settings) throws CannotConvertException {
        // The same filter is applied again, so configurations that do not qualify are left
        // untouched.
        settings.getRunConfigurations().stream()
          .filter(CidrCompoundRunConfigurationConverter::isConversionNeeded)
          .forEach(CidrCompoundRunConfigurationConverter::convert);
      }
    };
  }

  private static boolean isConversionNeeded(Element element) {
    // A configuration without a type attribute yields null, which is not in the list, so it is
    // skipped.
    return MIGRATION_LIST.contains(element.getAttributeValue("type")) && isConversionOfBeforeRunTaskNeeded(element);
  }

  private static void convert(Element element) {
    Element optionElement = getOptionElement(element);
    if (optionElement != null) {
      // Only the name and enabled attributes change; enabled is forced to true even if the task
      // was disabled before.
      optionElement.setAttribute("name", CidrCompoundBuildBeforeRunTaskProviderKt.ID.toString());
      optionElement.setAttribute("enabled", Boolean.TRUE.toString());
    }
  }

  private static boolean isConversionOfBeforeRunTaskNeeded(Element element) {
    Element optionElement = getOptionElement(element);
    return optionElement != null && CidrBuildBeforeRunTaskProvider.ID.toString().equals(optionElement.getAttributeValue("name"));
  }

  private static @Nullable Element getOptionElement(Element element) {
    Element method = element.getChild("method");
    // getChild returns the first matching child; a missing method or option element gives null,
    // which means no conversion.
    return method != null ? method.getChild("option") : null;
  }
}
