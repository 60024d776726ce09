/*
 * The library's ViewPagerEx under this package, with only the context constructor.
 */
package app.mivaro.tieconkerala.slideimage;

import android.content.Context;

public class ViewPagerEx extends com.daimajia.slider.library.Tricks.ViewPagerEx {
    public ViewPagerEx(Context context) {
        super(context);
    }
}
