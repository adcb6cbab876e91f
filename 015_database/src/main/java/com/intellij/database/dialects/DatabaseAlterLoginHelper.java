/*
 * Builds an ALTER script that changes the password of the login a data source connects as. The
 * login is found by the configured user name in the data source model, or built from the dialect's
 * login meta object when it is not found. It is placed in a scratch black-hole model with the old
 * password. A copy in a second scratch model gets the new password, and the script generator turns
 * that one-pair difference into the script.
 */
package com.intellij.database.dialects;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.dataSource.DatabaseConnectionConfig;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ElementDelta;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.ModelLightCopier;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLogin;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModLogin;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBTreeTraverser;

import java.util.Collections;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DatabaseAlterLoginHelper {
  @Nullable
  static boolean canAlterLogin(@NotNull DatabaseConnectionConfig config) {
    String username = StringUtil.nullize(LocalDataSource.getUsername(config));
    if (username == null) return false;
    return getMetaLogin(config) != null;
  }

  /**
   * Takes the meta model of the data source model when that model is a BasicModel, else the one
   * for the configured DBMS. It then walks the meta-object tree from the root and returns the
   * first node that casts to a login type, or null.
   */
  private static @Nullable BasicMetaObject<BasicModLogin> getMetaLogin(@NotNull DatabaseConnectionConfig config) {
    BasicModel model = ObjectUtils.tryCast(config.getDataSource().getModel(), BasicModel.class);
    BasicMetaModel<?> mm = model == null ? DbImplUtilCore.getMetaModel(config.getDbms()) : model.getMetaModel();
    return JBTreeTraverser.<BasicMetaObject<?>>of(o -> o.children)
      .withRoot(mm.root)
      .traverse()
      .filterMap(o -> o.tryCast(BasicModLogin.class))
      .first();
  }

  static @Nullable ScriptingResult generatePasswordChangeScript(@NotNull Project project,
                                                                @NotNull DatabaseConnectionConfig config,
                                                                @Nullable OneTimeString oldPass,
                                                                @NotNull OneTimeString newPass) {
    BasicLogin user = getUser(config, oldPass);
    // Null when no user name is set or no login meta object exists.
    if (user == null) return null;

    BasicModModel newModel = ModelFactory.BLACK_HOLE.createModel(config.getDbms());
    BasicModLogin newUser = ObjectUtils.tryCast(ModelLightCopier.copy(user, newModel, true), BasicModLogin.class);
    // Null when the copy is not a modifiable login, so there is nothing to set the new password
    // on.
    if (newUser == null) return null;
    newUser.setPassword(newPass);

    ScriptingAlterTaskBuilder builder = new ScriptingAlterTaskBuilder(Objects.requireNonNull(user.getModel()), newModel);
    // The single delta pairs the old-password login with its new-password copy across the two
    // models. requireNonNull throws if the login has no model.
    builder.setCorrespondence(Collections.singleton(ElementDelta.create(user, newUser)));
    return ScriptGenerators.INSTANCE.makeScript(project, builder.build());
  }

  private static @Nullable BasicLogin getUser(@NotNull DatabaseConnectionConfig config, @Nullable OneTimeString oldPassword) {
    String username = StringUtil.nullize(LocalDataSource.getUsername(config));
    if (username == null) return null;

    BasicModel model = ObjectUtils.tryCast(config.getDataSource().getModel(), BasicModel.class);
    BasicLogin login = model == null
                       ? null
                       : model.traverser().filter(DasUtil.byName(username)).filter(BasicLogin.class).first();
    BasicModModel newModel = ModelFactory.BLACK_HOLE.createModel(config.getDbms());
    // A found login supplies its own meta object; with no model or no such login, the dialect's
    // login meta is used.
    BasicMetaObject<BasicModLogin> metaLogin = login == null ?  getMetaLogin(config) : login.getMetaObject().tryCast(BasicModLogin.class);
    if (metaLogin == null) return null;

    // A found login is copied into the scratch model; otherwise a new one is built from the meta
    // object under the user name.
    BasicElement element = login != null ? ModelLightCopier.copy(newModel, login, true) : instantiateUser(newModel, metaLogin, username);
    newModel.modify(element, BasicModLogin.class, modLogin -> modLogin.setPassword(oldPassword));
    return (BasicLogin)element;
  }

  /**
   * Creates the login inside a modification of the scratch model's root and names it as scripted
   * and unquoted. Returns null when the meta chain cannot be instantiated.
   */
  private static BasicModLogin instantiateUser(BasicModModel newModel, BasicMetaObject<BasicModLogin> metaLogin, String username) {
    Ref<BasicModLogin> res = Ref.create();
    newModel.modify(BasicModRoot.class, r -> {
      BasicModLogin l = instantiate(r, metaLogin);
      if (l != null) {
        l.setName(username);
        l.setNameScripted(true);
        l.setNameQuoted(false);
      }
      res.set(l);
    });
    return res.get();
  }

  /**
   * Builds the path down from the root recursively: the root's own meta yields the root itself,
   * otherwise the parent is built first and a new element is made in its family. For example, for
   * a login meta whose parent is the root meta, the parent call returns r and the login is created
   * directly under it. Returns null when there is no modifiable parent meta or no family for it.
   */
  private static <T extends BasicModElement> T instantiate(@NotNull BasicModRoot r, @NotNull BasicMetaObject<T> meta) {
    if (r.getMetaObject() == meta) {
      return meta.tryCast(r);
    }
    BasicMetaObject<? extends BasicModElement> parentMeta = meta.getParent() == null ? null : meta.getParent().tryCast(BasicModElement.class);
    BasicModElement parent = parentMeta == null ? null : instantiate(r, parentMeta);
    ModFamily<T> family = parent == null ? null : BasicMetaUtils.getFamily(parent, meta);
    if (family == null) {
      return null;
    }

    return family.createNewOne();
  }
}
