/*
 * Per-highlight settings: a click listener, an attached component and a painter. Only the
 * component can be set through the builder.
 */
package guide;

import android.view.View;
import callback.Painter;

/**
 * 针对某个"镜头"，可以指定它的动作，即HighlightOptions
 */
public class HighlightOptions {
    public View.OnClickListener clickListener;
    public Component component;  // Tooltip是附着在Highlight之上的。
    public Painter painter;

    public static class OptionsBuilder {
        private HighlightOptions options;    //组合关系，拥有。

        public OptionsBuilder() {
            options = new HighlightOptions();
        }

        public OptionsBuilder setComponent(Component component) {
            options.component = component;
            return this;
        }

        /**
         * Returns the same instance every time, so a setComponent call after build still changes
         * it.
         */
        public HighlightOptions build() {
            return options;
        }
    }
}
