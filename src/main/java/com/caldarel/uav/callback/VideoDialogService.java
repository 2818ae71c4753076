/*
 * Empty service interface for the video dialog that declares no methods.
 */
package com.caldarel.uav.callback;

public interface VideoDialogService {
}
