// Stand-in for NewbieGuide's Builder: shows its pages one after another in a dimmed layer over the activity,
// each page's layout and, beside each highlighted view, its relative guide; a tap goes to the next page and
// the last tap removes the layer. It keeps no record of guides shown, so every guide shows each time.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Builder {
    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();

    public Builder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The label is ignored here; NewbieGuide stores by label whether a guide was shown, so it
     * shows once unless alwaysShow is set.
     */
    public Builder setLabel(String label) {
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        if (pages.isEmpty()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout layer = new FrameLayout(activity);
        // Highlighted views are not cut out of this dim layer, unlike NewbieGuide, which draws
        // each one clear.
        layer.setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int[] next = {0};
        layer.setOnClickListener(v -> {
            if (next[0] < pages.size()) {
                showPage(layer, pages.get(next[0]++));
            } else {
                content.removeView(layer);
            }
        });
        layer.performClick();
    }

    private void showPage(FrameLayout layer, GuidePage page) {
        layer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (page.layout != 0) {
            layer.addView(inflater.inflate(page.layout, layer, false));
        }
        int[] origin = new int[2];
        layer.getLocationInWindow(origin);
        for (Map.Entry<View, HighlightOptions> highlight : page.highlights.entrySet()) {
            HighlightOptions options = highlight.getValue();
            if (options == null || options.relativeGuide == null) {
                continue;
            }
            View view = highlight.getKey();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            View guide = inflater.inflate(options.relativeGuide.layout, layer, false);
            guide.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int x = at[0] - origin[0];
            int y = at[1] - origin[1];
            // Any other gravity puts the guide on the right here; NewbieGuide can also place it
            // above or below.
            if (options.relativeGuide.gravity == Gravity.LEFT) {
                params.leftMargin = x - guide.getMeasuredWidth() - options.relativeGuide.padding;
            } else {
                params.leftMargin = x + view.getWidth() + options.relativeGuide.padding;
            }
            params.topMargin = y;
            layer.addView(guide, params);
        }
    }
}
