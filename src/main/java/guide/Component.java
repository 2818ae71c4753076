/*
 * Inflates a layout and places the view next to its Highlight's rectangle. createView inflates the
 * view and lets a subclass bind it. It then computes margins from gravity and the highlight rect,
 * lets a subclass adjust them, and adds them to the view's FrameLayout params. highlight must be
 * set before createView runs; Guide sets it when the component is added.
 */
package guide;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import util.Logger;

public class Component {
    public int layoutId;
    public int gravity;
    public int margin;
    public Highlight highlight;  // Component是必须依附在Highlight之上的。

    public Component(int layoutId, int gravity, int margin){
        this.layoutId = layoutId;
        this.gravity = gravity;
        this.margin = margin;
    }

    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;

        @Override
        public String toString() {
            return "MarginInfo{" +
                    "leftMargin=" + leftMargin +
                    ", topMargin=" + topMargin +
                    ", rightMargin=" + rightMargin +
                    ", bottomMargin=" + bottomMargin +
                    ", gravity=" + gravity +
                    '}';
        }
    }

    /**
     * Places the view on the requested side of the highlight. Example for TOP: parent height 1000,
     * rect top 300 and margin 20 give bottomMargin 720 with BOTTOM gravity, so the view's bottom
     * edge sits 20 px above the rect. BOTTOM and RIGHT leave gravity 0 and offset from the
     * top-left corner. Any other gravity gives all zeros.
     */
    private MarginInfo computeMargins(int gravity, ViewGroup parent, View self){
        MarginInfo info = new MarginInfo();

        RectF hitRect = highlight.getHighlightRect(parent);

        switch (gravity){
            case Gravity.TOP:
                info.gravity = Gravity.BOTTOM;
                info.bottomMargin = (int)(parent.getHeight() - hitRect.top + margin) ;
                info.leftMargin = (int)hitRect.left;

                break;
            case Gravity.BOTTOM:
                info.topMargin = (int)(hitRect.bottom + margin);
                info.leftMargin = (int)hitRect.left;
                break;
            case Gravity.LEFT:
                info.gravity = Gravity.RIGHT;
                info.rightMargin = (int)(parent.getWidth() - hitRect.left + margin);
                info.topMargin = (int)hitRect.top;
                break;
            case Gravity.RIGHT:
                info.leftMargin = (int) (hitRect.right + margin);
                info.topMargin = (int)hitRect.top;
                break;
            default:
                break;
        }

        return info;
    }


    /**
     * Hook for subclasses to bind the inflated view; it does nothing by default.
     */
    protected void onViewInflated(View view){

    }

    /**
     * Hook for subclasses to change the computed margins before they are applied.
     */
    protected void adjustMargins(MarginInfo info, ViewGroup parent, View self){

    }

    /**
     * 创建view的话，就规划不同的边距，然后控制view的出现位置。
     */
    public final View createView(ViewGroup parent ){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The parent supplies layout params without attaching the view; the cast below needs them
        // to be FrameLayout params.
        View view = inflater.inflate(layoutId, parent, false);
        onViewInflated(view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        MarginInfo marginInfo = computeMargins(gravity, parent, view);

        Logger.debug(marginInfo.toString());

        adjustMargins(marginInfo,parent, view);
        params.gravity = marginInfo.gravity;
        // Computed margins are added to any margins set in the layout file.
        params.leftMargin += marginInfo.leftMargin;
        params.topMargin += marginInfo.topMargin;
        params.rightMargin += marginInfo.rightMargin;
        params.bottomMargin += marginInfo.bottomMargin;
        view.setLayoutParams(params);

        return view;
    }
}
