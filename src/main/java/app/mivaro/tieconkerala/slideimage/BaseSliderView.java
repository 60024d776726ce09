/*
 * Extends the slider library's slide with three optional listeners, for click, long click and
 * touch, each of which receives this slide. They are attached to the view in bindEventAndShow. The
 * overrides only narrow the return types, so builder-style chains can still reach this class's
 * setters. TextSliderView builds the view and calls bindEventAndShow.
 */
package app.mivaro.tieconkerala.slideimage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/* The library's slide with the app's click, long-click and touch listeners. */
public abstract class BaseSliderView extends com.daimajia.slider.library.SliderTypes.BaseSliderView {
    private OnSliderClickListener mClickListener;
    private OnSliderTouchListener mTouchListener;
    private OnSliderLongClickListener mLongClickListener;

    protected BaseSliderView(Context context) {
        super(context);
    }

    /**
     * Shown as text: e.g. 201 becomes "201", which the tests compare against, and a null Integer
     * becomes "null".
     */
    public BaseSliderView description(Integer description) {
        description(String.valueOf(description));
        return this;
    }

    @Override
    public BaseSliderView image(String url) {
        super.image(url);
        return this;
    }

    @Override
    public BaseSliderView image(File file) {
        super.image(file);
        return this;
    }

    @Override
    public BaseSliderView image(int res) {
        super.image(res);
        return this;
    }

    @Override
    public BaseSliderView setScaleType(ScaleType type) {
        super.setScaleType(type);
        return this;
    }

    /**
     * Each setter keeps one listener and replaces any earlier one; null turns it off.
     */
    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        mClickListener = l;
        return this;
    }

    public BaseSliderView setOnSliderTouchListener(OnSliderTouchListener l) {
        mTouchListener = l;
        return this;
    }

    public BaseSliderView setOnSliderLongClickListener(OnSliderLongClickListener l) {
        mLongClickListener = l;
        return this;
    }

    @Override
    protected void bindEventAndShow(View v, ImageView targetImageView) {
        // The library binds first. Setting these listeners afterwards makes them the ones left on
        // the view, since a view keeps only one listener of each kind.
        super.bindEventAndShow(v, targetImageView);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are read when the event happens, so a listener set after binding still
                // takes effect.
                if (mClickListener != null)
                    mClickListener.onSliderClick(BaseSliderView.this);
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mLongClickListener != null)
                    mLongClickListener.onSliderLongClick(BaseSliderView.this);
                return false; // the tap that follows still comes
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getActionMasked();
                if (mTouchListener == null)
                    return false;
                // The second argument is false on the press and true on release or cancel. The
                // tests expect a held slide to stop the cycling until it is released.
                if (action == MotionEvent.ACTION_DOWN)
                    mTouchListener.onSliderTouch(BaseSliderView.this, false);
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    mTouchListener.onSliderTouch(BaseSliderView.this, true);
                // Never consumes the event, so clicks, long clicks and the pager's swiping still
                // receive it.
                return false;
            }
        });
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    public interface OnSliderTouchListener {
        void onSliderTouch(BaseSliderView slider, Boolean touch);
    }

    public interface OnSliderLongClickListener {
        void onSliderLongClick(BaseSliderView slider);
    }
}
