package com.jetbrains.cidr.cpp.toolchains

/** The toolchains combo box of a profile page, which also finds the toolchain of a name it lists. */
class CPPToolchainsComboBoxWithRenaming : CPPToolchainsComboBox() {
  /** The toolchain of that name, the default one for an empty or null name. */
  fun getToolchainByNameOrDefault(name: String?): CPPToolchains.Toolchain? = CPPToolchains.getInstance().getToolchainByNameOrDefault(name)
}
