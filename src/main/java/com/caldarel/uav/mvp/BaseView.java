package com.caldarel.uav.mvp;

/**
 * Marker for the view side of a presenter; MvpActivity, MvpFragment and MvpLinearLayout implement
 * it.
 */
public interface BaseView {
}
