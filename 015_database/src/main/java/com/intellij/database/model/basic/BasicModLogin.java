package com.intellij.database.model.basic;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaType;
import org.jetbrains.annotations.Nullable;

/** A changeable login: its password, set here, is what an alter script gives it. */
public interface BasicModLogin extends BasicModNamedElement, BasicLogin {
  BasicMetaPropertyId<OneTimeString> PASSWORD = BasicMetaPropertyId.create(
    "Password", BasicMetaType.createType(OneTimeString.class, OneTimeString::new, OneTimeString::toString), "property.Password.title");

  @Nullable OneTimeString getPassword();

  void setPassword(@Nullable OneTimeString password);
}
