/*
 * Shows two agreement pages in an embedded WebView, with a pair of buttons to switch between them.
 * currentTab holds the selected page. onClick sets it, and updateTabs recolors both buttons and
 * loads the matching page, so the field, the highlighted button and the page shown stay in step.
 * initView looks up the child views and must run before onViewInflated, which configures the
 * WebView and loads the first page.
 */
package com.caldarel.uav.ui.map.ui.about;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldarel.uav.R;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.SydButton;

public class AboutView extends MvpLinearLayout implements View.OnClickListener{
    private SydButton userClauseButton;
    private SydButton personalLawButton;

    private WebView  webView;
    /**
     * Selected tab: 1 is the user clause page and 2 is the personal law page; any other value
     * falls back to tab 1's colors and page.
     */
    private int currentTab = 1;

    public AboutView(Context context) {
        super(context);
    }

    private void updateTabs(){
        // Starts from the user clause page so tab 1 and the default case share one load; only tab
        // 2 replaces it.
        String url = "http://cloud.vendor.example:8088/userclause.html";
        switch (currentTab) {
            case 1://用户条款
                userClauseButton.setTextColor(context.getResources().getColor(R.color.color_button_blue));
                personalLawButton.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 2://个人法律
                userClauseButton.setTextColor(context.getResources().getColor(R.color.black));
                personalLawButton.setTextColor(context.getResources().getColor(R.color.color_button_blue));
                url = "http://cloud.vendor.example:8088/law.html";
                break;
            default:
                userClauseButton.setTextColor(context.getResources().getColor(R.color.color_button_blue));
                personalLawButton.setTextColor(context.getResources().getColor(R.color.black));
                break;
        }
        // Every tab change reloads the page, even when the same button is tapped twice.
        webView.loadUrl(url);
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        userClauseButton = rootView.findViewById(R.id.syd_about_bt_userclause);
        personalLawButton = rootView.findViewById(R.id.syd_about_bt_personallaw);
        webView = rootView.findViewById(R.id.syd_about_wv);
        userClauseButton.setOnClickListener(this);
        personalLawButton.setOnClickListener(this);
    }

    @Override
    protected void onViewInflated(Context context) {
        super.onViewInflated(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        updateTabs();
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_setting_about;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.syd_about_bt_userclause: // 用户条款
                currentTab = 1;
                updateTabs();
                break;

            case R.id.syd_about_bt_personallaw: // 个人法律
                currentTab = 2;
                updateTabs();
                break;

            default:
                break;
        }
    }
}
