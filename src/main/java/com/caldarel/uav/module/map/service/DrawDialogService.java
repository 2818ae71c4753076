package com.caldarel.uav.module.map.service;

/**
 * 规划面板（SydDrawDialog）的 presenter 类型；面板直接调用 DrawDialogServiceImpl。
 */
public interface DrawDialogService {
}
