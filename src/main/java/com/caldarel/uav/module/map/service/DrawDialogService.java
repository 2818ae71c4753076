package com.caldarel.uav.module.map.service;

import com.caldarel.uav.ui.map.bean.SydFieldResponse;

/**
 * 规划面板（SydDrawDialog）调用的 presenter 方法。
 */
public interface DrawDialogService {
    boolean needsRestore();

    void restore();

    boolean clearDotInfo();

    void onUserAction();

    void prepareEdit();

    boolean toggleDotting();

    boolean personPlotPoint();

    boolean uavPlotPoint();

    void startTimedDotting();

    void stopTimedDotting();

    boolean dotCancel();

    void saveDotFile();

    void uploadMission();

    void requestUploadMissionSeq(int seq);

    boolean uploadFieldSurvey(SydFieldResponse.FieldSurveysBean surveysBean);

    boolean startMission();

    void stopMission(SydFieldResponse.FieldSurveysBean surveysBean);
}
