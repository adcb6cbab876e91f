package com.jetbrains.cidr.system;

import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.jetbrains.cidr.cpp.toolchains.HostFactory;

import java.util.Objects;
import java.util.UUID;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A remote machine a toolchain reaches over SSH: its SSH configuration and the id its caches are kept under. Saved in the
 * toolchain's element as {@code <host-data id="..." ssh="..."/>} (the SSH configuration by its id).
 */
public final class HostData {
  private static final String TAG = "host-data";

  private final @NotNull String myId;
  private final @NotNull SshConfig mySshConfig;

  public HostData(@NotNull SshConfig sshConfig) {
    this(UUID.randomUUID().toString(), sshConfig);
  }

  private HostData(@NotNull String id, @NotNull SshConfig sshConfig) {
    myId = id;
    mySshConfig = sshConfig;
  }

  public @NotNull String getId() {
    return myId;
  }

  public @NotNull SshConfig getSshConfig() {
    return mySshConfig;
  }

  public @NotNull HostData copy() {
    return new HostData(myId, mySshConfig);
  }

  /** The same machine with that SSH configuration. */
  public @NotNull HostData update(@NotNull SshConfig sshConfig) {
    return new HostData(myId, sshConfig);
  }

  public static void save(@NotNull Element root, @Nullable HostData data) {
    if (data == null) return;
    root.addContent(new Element(TAG).setAttribute("id", data.myId).setAttribute("ssh", data.mySshConfig.getId()));
  }

  /** The saved machine; null when none is saved or its SSH configuration is gone. */
  public static @Nullable HostData load(@NotNull Element root) {
    Element element = root.getChild(TAG);
    if (element == null || element.getAttributeValue("id") == null) return null;
    SshConfig config = SshConfigManager.getInstance(null).findConfigById(element.getAttributeValue("ssh"));
    return config == null ? null : new HostData(element.getAttributeValue("id"), config);
  }

  /** Drops the remote host made for the machine (its connection and caches here). */
  public static void deleteRemoteHost(@Nullable HostData data) {
    if (data != null) HostFactory.removeRemoteHost(data.myId);
  }

  /**
   * The machine a toolchain keeps after its page is applied: the remembered one when it is the same SSH configuration, else
   * the selected one; the remembered one's host is dropped when it is replaced and that is asked for.
   */
  public static @Nullable HostData updateHostData(@Nullable HostData selected, @Nullable HostData remembered, @NotNull String toolchainName,
                                                  boolean saveNewHostDataIfChanged) {
    if (selected == null || remembered == null) return selected;
    if (remembered.mySshConfig.equals(selected.mySshConfig)) return remembered;
    if (saveNewHostDataIfChanged) deleteRemoteHost(remembered);
    return new HostData(selected.mySshConfig);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HostData that && myId.equals(that.myId) && mySshConfig.equals(that.mySshConfig);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myId, mySshConfig);
  }
}
