/*
 * Settings panel with six tab buttons, each showing one page in a shared frame. initViews builds
 * all six pages once with the stored context and files them in pageMap. It then shows the common
 * page and hides the device and developer tabs according to AppConfig.devicePath and CurrentDevice
 * readiness. Each throttled tab click empties the frame, resets every tab icon, ticks the device
 * page, then adds the chosen page and marks its icon as selected. Pages are reused across clicks
 * rather than rebuilt, so their state carries over between tab switches.
 */
package com.caldarel.uav.ui.map.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.caldarel.uav.R;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.callback.SettingView;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.ui.map.ui.about.AboutView;
import com.caldarel.uav.ui.map.ui.about.DeveloperSettingView;
import com.caldarel.uav.ui.map.ui.about.LinkStatusView;
import com.caldarel.uav.ui.map.ui.about.ParamSettingView;
import com.caldarel.uav.ui.map.ui.about.SettingCommonFragment;
import com.caldarel.uav.ui.map.ui.about.SettingDeviceFragment;
import com.caldarel.ui.MvpFragment;
import com.caldarel.ui.SydFrameLayout;
import com.caldarel.ui.click.ClickCallback;
import com.caldarel.ui.click.ThrottledClickListener;
import com.caldarel.ui.widget.SydCustomButton;

import util.Logger;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends MvpFragment
        implements SettingView, ClickCallback {

    /**
     * The simple class name serves as the log tag.
     */
    private static final String TAG = SettingFragment.class.getSimpleName();
    /**
     * Map 配置参数界面
     */
    private final Map<String, Object> pageMap = new HashMap<>();
    /**
     * Set by the constructor, or taken from the host activity in initViews when null; every page
     * is built with it.
     */
    private Context context;
    /**
     * After initViews and after each click it holds exactly one page; onDestroyView empties it.
     */
    private SydFrameLayout frameContainer;
    /**
     * 链接状态
     */
    private LinkStatusView linkPage;
    /**
     * 通用配置界面
     */
    private SettingCommonFragment commonPage;
    /**
     * 参数配置界面
     */
    private ParamSettingView paramsPage;
    /**
     * 设备管理界面
     */
    private SettingDeviceFragment devicePage;
    /**
     * 关于界面
     */
    private AboutView aboutPage;
    /**
     * developerPage and the six tab buttons are all assigned in initViews.
     */
    private DeveloperSettingView developerPage;
    private SydCustomButton commonTagButton;
    private SydCustomButton paramTagButton;
    private SydCustomButton linkTagButton;
    private SydCustomButton deviceTagButton;
    private SydCustomButton developerTagButton;
    private SydCustomButton aboutTagButton;

    /**
     * The context is kept from construction and used to build every page in initViews.
     */
    public SettingFragment(Context context) {
        this.context = context;
    }

    /**
     * For the system, which re-creates the fragment with no arguments; initViews then builds the
     * pages with the hosting activity.
     */
    public SettingFragment() {
        this(null);
    }

    /**
     * Returns every tab to its normal icon before the clicked one is marked as selected. The
     * device tab shares the common icons, and the developer and about tabs share the param icons.
     */
    private void resetTagIcons() {
        commonTagButton.setSelectorImage(R.drawable.icon_common_fragment_normal);
        paramTagButton.setSelectorImage(R.drawable.icon_param_fragment_normal);
        linkTagButton.setSelectorImage(R.drawable.icon_link_fragment_normal);
        deviceTagButton.setSelectorImage(R.drawable.icon_common_fragment_normal);
        developerTagButton.setSelectorImage(R.drawable.icon_param_fragment_normal);
        aboutTagButton.setSelectorImage(R.drawable.icon_param_fragment_normal);
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        // Falls back to the host activity when the fragment was made with the no-argument
        // constructor.
        if (context == null) {
            context = getActivity();
        }
        linkPage = new LinkStatusView(context);
        paramsPage = new ParamSettingView(context);
        commonPage = new SettingCommonFragment(context);
        devicePage = new SettingDeviceFragment(context);
        developerPage = new DeveloperSettingView(context);
        aboutPage = new AboutView(context);

        // onClick reads pages back by these keys and casts them, so each key must map to the type
        // onClick expects.
        pageMap.put("SydSettingCommon", commonPage);
        pageMap.put("SydSettingParams", paramsPage);
        pageMap.put("SydSettingLink", linkPage);
        pageMap.put("SydSettingDevice", devicePage);
        pageMap.put("SydSettingDeveloper", developerPage);
        pageMap.put("SydSettingAbout", aboutPage);
        frameContainer = view.findViewById(R.id.syd_setting_fl);
        commonTagButton = view.findViewById(R.id.syd_fragment_common_tag);
        // The common page starts shown with its tab selected, matching the default branch in
        // onClick.
        commonTagButton.setSelectorImage(R.drawable.icon_common_fragment_selector);
        frameContainer.addView(commonPage);
        paramTagButton = view.findViewById(R.id.syd_fragment_param_tag);
        linkTagButton = view.findViewById(R.id.syd_fragment_link_tag);
        deviceTagButton = view.findViewById(R.id.syd_fragment_device_tag);
        developerTagButton = view.findViewById(R.id.syd_fragment_developer_tag);
        aboutTagButton = view.findViewById(R.id.syd_fragment_about_tag);

        // Each tab gets its own ThrottledClickListener wrapping this fragment, and clicks reach
        // onClick through it.
        commonTagButton.setOnClickListener(new ThrottledClickListener(this));
        paramTagButton.setOnClickListener(new ThrottledClickListener(this));
        linkTagButton.setOnClickListener(new ThrottledClickListener(this));
        deviceTagButton.setOnClickListener(new ThrottledClickListener(this));
        developerTagButton.setOnClickListener(new ThrottledClickListener(this));
        aboutTagButton.setOnClickListener(new ThrottledClickListener(this));

        // The device tab shows only when AppConfig.devicePath is non-empty, and the developer tab
        // only when CurrentDevice reports ready. Both checks run only here, when the views are
        // built.
        if (TextUtils.isEmpty(AppConfig.devicePath)) {
            deviceTagButton.setVisibility(View.GONE);
        } else {
            deviceTagButton.setVisibility(View.VISIBLE);
        }

        if (!CurrentDevice.getInstance().isReady()) {
            developerTagButton.setVisibility(View.GONE);
        } else {
            developerTagButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initData() {
        super.initData();
        Logger.i(TAG, ",SydSettingFragment");
    }

    /**
     * initViews must have run first, or devicePage is null.
     */
    public void refreshDevicePage() {
        devicePage.onHeartbeatTick();
    }

    @Override
    public void onClick(View view) {

        // The frame must be emptied first: adding a page that is still attached to it would throw,
        // because a view can have only one parent. The device page ticks on every click, whichever
        // tab was pressed.
        frameContainer.removeAllViews();
        resetTagIcons();

        if (devicePage != null) {
            devicePage.onHeartbeatTick();
        }
        switch (view.getId()) {
            case R.id.syd_fragment_param_tag:
                paramTagButton.setSelectorImage(R.drawable.icon_param_fragment_selector);
                paramsPage = (ParamSettingView) pageMap.get("SydSettingParams");
                frameContainer.addView(paramsPage);
                break;
            case R.id.syd_fragment_link_tag:
                linkTagButton.setSelectorImage(R.drawable.icon_link_fragment_selector);
                linkPage = (LinkStatusView) pageMap.get("SydSettingLink");
                frameContainer.addView(linkPage);
                break;
            case R.id.syd_fragment_device_tag:
                deviceTagButton.setSelectorImage(R.drawable.icon_common_fragment_selector);
                devicePage = (SettingDeviceFragment) pageMap.get("SydSettingDevice");
                frameContainer.addView(devicePage);
                // Right after being added, the device page reloads its list, and in the same way
                // the common page syncs its Bluetooth switch.
                devicePage.refreshDeviceList();
                break;
            case R.id.syd_fragment_common_tag:
                commonTagButton.setSelectorImage(R.drawable.icon_common_fragment_selector);
                commonPage = (SettingCommonFragment) pageMap.get("SydSettingCommon");
                frameContainer.addView(commonPage);
                commonPage.syncBluetoothSwitch();
                break;
            case R.id.syd_fragment_developer_tag:
                developerTagButton.setSelectorImage(R.drawable.icon_param_fragment_selector);
                developerPage = (DeveloperSettingView) pageMap.get("SydSettingDeveloper");
                frameContainer.addView(developerPage);
                break;
            case R.id.syd_fragment_about_tag:
                aboutTagButton.setSelectorImage(R.drawable.icon_param_fragment_selector);
                aboutPage = (AboutView) pageMap.get("SydSettingAbout");
                frameContainer.addView(aboutPage);
                break;
            // Any other view id falls back to the common page, as at start-up.
            default:
                commonTagButton.setSelectorImage(R.drawable.icon_common_fragment_selector);
                commonPage = (SettingCommonFragment) pageMap.get("SydSettingCommon");
                frameContainer.addView(commonPage);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the current page from the container. devicePage is used without a null check,
        // so initViews must have run first.
        frameContainer.removeAllViews();
        devicePage.onHeartbeatTick();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
