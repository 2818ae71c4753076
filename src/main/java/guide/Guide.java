/*
 * Collects the Highlights for one guide, together with a shared shape and padding. Each
 * addHighlight wraps the anchor in a GuideHighlight. When a Component is given, the component is
 * pointed back at that highlight so it can later measure the highlight rect. getComponents gathers
 * those components in the order they were added.
 */
package guide;

import android.view.View;
import android.view.animation.Animation;
import callback.PositionListener;
import java.util.ArrayList;
import java.util.List;

public class Guide {
    private int[] padding;
    private int shape;
    private Animation enterAnimation;
    private Animation exitAnimation;

    private List<Highlight> items = new ArrayList<>();
    private PositionListener highlightListener;
    private boolean cancelable = true;
    private int priority;

    public static Guide create(){
        return new Guide();
    }

    public int getPriority(){
        return priority;
    }

    /**
     * Keeps the varargs array as it was passed.
     */
    public Guide setShapeAndPadding(int shape, int... padding){
        this.shape = shape;
        this.padding = padding;
        return this;
    }

    public  Guide addHighlight(View view){
        // The cast selects the Component overload, since a bare null would match both
        // five-argument versions.
        addHighlight(view, Highlight.Shape.RECTANGLE, 0, 0, (Component) null);
        return this;
    }


    public Guide addHighlight(View anchor, Highlight.Shape shape, int roundRectRx, int roundRectRy,  HighlightOptions options){
        GuideHighlight guideHighlight = new GuideHighlight(anchor, shape, roundRectRx, roundRectRy);
        // The back-link is set only when both options and component exist, but the options are
        // stored even when they are null.
        if (options != null && options.component != null) {
            options.component.highlight = guideHighlight; // 关键：反向注入
        }
        guideHighlight.setOptions(options);
        items.add(guideHighlight);
        return this;
    }

    public Guide addHighlight(View anchor, Highlight.Shape shape, int roundRectRx, int roundRectRy,  Component component){
        GuideHighlight guideHighlight = new GuideHighlight(anchor, shape, roundRectRx, roundRectRy);
        // Without a component, no options are set on the highlight.
        if (component != null) {
            component.highlight = guideHighlight; // 关键：反向注入
            HighlightOptions.OptionsBuilder builder = new HighlightOptions.OptionsBuilder();
            builder.setComponent(component);
            guideHighlight.setOptions(builder.build());
        }

        items.add(guideHighlight);
        return this;
    }

    public  Guide addHighlight(View anchor, HighlightOptions options){
        addHighlight(anchor, Highlight.Shape.RECTANGLE, 0, 0, options);
        return this;
    }



    public int[] getPadding() {
        return padding;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public Animation getExitAnimation() {
        return exitAnimation;
    }

    public List<Highlight> getItems() {
        // Returns the list field itself, so changes made by the caller affect this guide.
        return items;
    }

    public int getShape() {
        return shape;
    }

    public PositionListener getHighlightListener() { return highlightListener; }

    /**
     * Highlights without options, or with options but no component, are skipped.
     */
    public List<Component> getComponents(){
        List<Component> list = new ArrayList<>();
        for(Highlight h:items){
            HighlightOptions options = h.getOptions();
            if( options==null){
                continue;
            }
            if( options.component!=null){
                list.add(options.component);
            }
        }
        return list;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
