package com.jetbrains.cidr.cpp.execution.compound.migration;

import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.NotNullLazyValue;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CidrMigrationCompoundConfigurationType is the base class for run configuration types that
 * should be converted to CidrRunConfiguration.
 *
 *  You have to add ID to {@link CidrCompoundRunConfigurationConverter#MIGRATION_LIST} for this run configuration.
 *
 * @see CidrCompoundRunConfigurationConverterProvider
 */
public abstract class CidrMigrationCompoundConfigurationType extends ConfigurationTypeBase implements DumbAware {

  /**
   * The id must already appear in MIGRATION_LIST so that saved configurations of this type get
   * migrated.
   */
  protected CidrMigrationCompoundConfigurationType(@NotNull String id,
                                                   @NotNull @Nls(capitalization = Nls.Capitalization.Title) String displayName,
                                                   @Nullable @Nls(capitalization = Nls.Capitalization.Sentence) String description,
                                                   @Nullable NotNullLazyValue<Icon> icon) {
    super(id, displayName, description, icon);

    // The check runs only when assertions are enabled; otherwise an unlisted id goes unnoticed and
    // its configurations are never converted.
    assert CidrCompoundRunConfigurationConverter.MIGRATION_LIST.contains(id) : id + ": is not added to CidrCompoundRunConfigurationConverter.MIGRATION_LIST";
  }
}
