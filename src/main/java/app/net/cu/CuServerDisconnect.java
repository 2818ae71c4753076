/*
 * Extends ParamBinder without adding any fields or methods.
 */
package app.net.cu;

import app.message.ParamBinder;

public class CuServerDisconnect extends ParamBinder {

}
