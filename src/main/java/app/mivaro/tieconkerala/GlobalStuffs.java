/*
 * Static settings and helpers that the screens share: preference key names, the server's action
 * URLs, the sponsor list with its current position, and a few Android actions. The three URLs are
 * built together by server. The static block calls it once when the class loads, and callers such
 * as the tests may call it again to point the app at another server.
 */
package app.mivaro.tieconkerala;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import app.mivaro.tieconkerala.model.SponsorModel;

import java.util.ArrayList;

/* The app's shared settings and helpers. */
public class GlobalStuffs {
    /**
     * Name of the preferences file; the Pref constants below are keys inside it.
     */
    public static final String PrefName = "MyPref";
    public static final String Prefguest = "guest";
    public static final String PrefToken = "token";
    public static final String PrefSpotID = "spot_id";
    public static final String PrefBadge = "badge_name";
    public static final String PrefDelegateID = "delegate_id";
    public static final String PrefDPImage = "dp_image";
    public static final String Pref_fullAds_pos = "full_ads_pos";

    public static final int app_name = R.string.app_name;
    public static final String latest_app_url = "https://play.google.com/store/apps/details?id=app.mivaro.tieconkerala";
    /**
     * -1 means no sponsor position is set; the tests reset it to this value.
     */
    public static int sponsors_position = -1;
    public static ArrayList<SponsorModel> sponsorModels = new ArrayList<>();
    public static boolean bannerads = true;
    public static String imagepath;
    public static String domain, AdscountURL, chatRegistrationURL;

    static {
        // Runs when the class loads, so the URL fields are set before any code can read them.
        server(System.getProperty("event.server", "http://localhost:8080"));
    }

    /* points the app at the event server, e.g. "http://localhost:8080" */
    public static void server(String address) {
        // Every action URL is domain plus the action name, e.g. address A gives
        // A/api?action=ads_count; code must read the fields again after a later call.
        domain = address + "/api?action=";
        AdscountURL = domain + "ads_count";
        chatRegistrationURL = domain + "chat_register";
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public void GuestAlert(Context context) {
        // A null listener on OK means the button only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage("This feature is only for registered delegates")
                .setPositiveButton("OK", null)
                .show();
    }

    public void OpenBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void OpenUrl(Context context, String url) {
        // Same as OpenBrowser: the URL goes to whatever app handles ACTION_VIEW.
        OpenBrowser(context, url);
    }
}
