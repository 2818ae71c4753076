// Stand-in for NewbieGuide's GuidePage: one page of a guide, its highlighted views and the layouts it shows.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class GuidePage {
    public final Map<View, HighlightOptions> highlights = new LinkedHashMap<>();
    public int layout;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view) {
        return addHighLight(view, null);
    }

    public GuidePage addHighLight(View view, HighlightOptions options) {
        highlights.put(view, options);
        return this;
    }

    public GuidePage setLayoutRes(int layout) {
        this.layout = layout;
        return this;
    }
}
