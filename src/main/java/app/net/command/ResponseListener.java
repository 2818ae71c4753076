/*
 * Single-method callback that receives a ParamBinder through onResponse.
 */
package app.net.command;

import app.message.ParamBinder;

public interface ResponseListener {
    void onResponse(ParamBinder binder);
}
