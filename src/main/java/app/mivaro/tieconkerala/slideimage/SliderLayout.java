/*
 * Lets layouts declare the library's SliderLayout from this package, passing the XML attributes
 * straight through.
 */
package app.mivaro.tieconkerala.slideimage;

import android.content.Context;
import android.util.AttributeSet;

public class SliderLayout extends com.daimajia.slider.library.SliderLayout {
    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
