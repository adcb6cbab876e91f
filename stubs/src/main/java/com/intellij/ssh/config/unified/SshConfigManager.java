// Stand-in for the host platform: the SSH configurations of the settings, read from options/sshConfigs.xml.
package com.intellij.ssh.config.unified;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SSH configurations kept in the application's options/sshConfigs.xml:
 * {@code <sshConfig name="..." host="..." port="22" username="..." keyPath="..." password="..."/>} elements, read anew on each call.
 */
public final class SshConfigManager {
  private SshConfigManager() {
  }

  public static SshConfigManager getInstance(Project project) {
    return new SshConfigManager();
  }

  public List<SshConfig> getConfigs() {
    List<SshConfig> configs = new ArrayList<>();
    File file = new File(PathManager.getConfigPath(), "options/sshConfigs.xml");
    if (!file.isFile()) return configs;
    try {
      NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("sshConfig");
      for (int i = 0; i < nodes.getLength(); i++) {
        Element e = (Element)nodes.item(i);
        String port = e.getAttribute("port");
        configs.add(new SshConfig(e.getAttribute("name"), e.getAttribute("host"), port.isEmpty() ? 22 : Integer.parseInt(port),
                                  e.getAttribute("username"), empty(e.getAttribute("password")), empty(e.getAttribute("keyPath"))));
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
    }
    return configs;
  }

  private static String empty(String value) {
    return value.isEmpty() ? null : value;
  }

  public SshConfig findConfigByName(String name) {
    if (name == null) return null;
    return getConfigs().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
  }

  /** The configuration of that id (its name here). */
  public SshConfig findConfigById(String id) {
    return findConfigByName(id);
  }
}
