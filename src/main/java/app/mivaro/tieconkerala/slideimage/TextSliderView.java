/*
 * Builds each slide's view from the render_type_text layout and fills in the description. It then
 * hands the image view to bindEventAndShow for loading and listeners.
 */
package app.mivaro.tieconkerala.slideimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.mivaro.tieconkerala.R;

/* A slide that shows its image with its description. */
public class TextSliderView extends BaseSliderView {
    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        ((TextView) v.findViewById(R.id.description)).setText(getDescription());
        // The description text set just above is also what HomeScreenTest uses to find the current
        // slide's view.
        bindEventAndShow(v, v.findViewById(R.id.daimajia_slider_image));
        return v;
    }
}
