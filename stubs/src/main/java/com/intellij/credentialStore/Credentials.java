// Stand-in for the host platform.
package com.intellij.credentialStore;

import java.util.Objects;

/** A user name and a password. */
public final class Credentials {
  private final String myUserName;
  private final OneTimeString myPassword;

  public Credentials(String userName, OneTimeString password) {
    myUserName = userName;
    myPassword = password;
  }

  public Credentials(String userName, String password) {
    this(userName, password == null ? null : new OneTimeString(password));
  }

  public Credentials(String userName, char[] password) {
    this(userName, password == null ? null : new OneTimeString(password));
  }

  public String getUserName() {
    return myUserName;
  }

  public OneTimeString getPassword() {
    return myPassword;
  }

  public String getPasswordAsString() {
    return myPassword == null ? null : myPassword.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Credentials c && Objects.equals(myUserName, c.myUserName) && Objects.equals(myPassword, c.myPassword);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myUserName, myPassword);
  }
}
