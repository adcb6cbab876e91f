/*
 * Callback that receives a LoginService and a LoginContext for each event.
 */
package com.intellij.login.flow;

import com.intellij.login.service.LoginService;
import com.intellij.login.context.LoginContext;

public interface LoginListener {

    void onEvent(LoginService loginService, LoginContext context);

}
