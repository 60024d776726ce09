/*
 * Mutable holder for one sponsor's name, image and website, filled in through setters, and all
 * three are null until set. GlobalStuffs.sponsorModels keeps the shared list of these.
 */
package app.mivaro.tieconkerala.model;

public class SponsorModel {
    private String sponsor_name, sponsor_image, sponsor_website;

    public String getSponsor_name() {
        return sponsor_name;
    }

    public void setSponsor_name(String sponsor_name) {
        this.sponsor_name = sponsor_name;
    }

    public String getSponsor_image() {
        return sponsor_image;
    }

    public void setSponsor_image(String sponsor_image) {
        this.sponsor_image = sponsor_image;
    }

    public String getSponsor_website() {
        return sponsor_website;
    }

    public void setSponsor_website(String sponsor_website) {
        this.sponsor_website = sponsor_website;
    }
}
