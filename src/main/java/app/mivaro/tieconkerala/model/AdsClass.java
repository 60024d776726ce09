/*
 * Holds one banner ad's image link and web link, both fixed when it is built; AppController.getAds
 * creates it from saved JSON.
 */
package app.mivaro.tieconkerala.model;

public class AdsClass {
    private final String imagelink, weblink;

    public AdsClass(String imagelink, String weblink) {
        this.imagelink = imagelink;
        this.weblink = weblink;
    }

    public String getImagelink() {
        return imagelink;
    }

    public String getWeblink() {
        return weblink;
    }
}
