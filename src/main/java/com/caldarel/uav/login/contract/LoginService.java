/*
 * Empty interface that LoginPresenter implements; it declares no methods.
 */
package com.caldarel.uav.login.contract;

public interface LoginService {
}
