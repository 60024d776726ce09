/*
 * Reuses the slider library's description animation unchanged, under this package.
 */
package app.mivaro.tieconkerala.slideimage;

public class DescriptionAnimation extends com.daimajia.slider.library.Animations.DescriptionAnimation {
}
