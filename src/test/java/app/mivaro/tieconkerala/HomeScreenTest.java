/*
 * Robolectric tests that launch HomeScreen fresh and drive it through its views. They check which
 * screen or link it opens, which permission it asks for and what it shows. Each test starts an
 * EventServer over the files in DATA, points GlobalStuffs at it and resets the static sponsor
 * state, so earlier tests leave nothing behind. Network work runs on real threads, so waitFor and
 * runFor alternate real sleeps with steps of the main looper until a condition holds. Preferences
 * are written with commit before a launch so the new screen reads them.
 */
package app.mivaro.tieconkerala;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mivaro.tieconkerala.barscan.CaptureActivity;
import app.mivaro.tieconkerala.chat.ConversationsActivity;
import app.mivaro.tieconkerala.slideimage.SliderLayout;
import app.mivaro.tieconkerala.sponsorlist.SponserActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import eventserver.EventServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* Tests of what HomeScreen does, each from its launch, against the event server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Folder the server serves from; the sponsor test compares downloaded files byte for byte with
     * the images in it.
     */
    private static final File DATA = new File("stubs/server/data");
    private EventServer server;
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown; its address is read on the next line.
        server = new EventServer(DATA);
        // Rebuilds all three action URLs from this server's address before any screen is launched.
        GlobalStuffs.server(server.address());
        // These statics outlive a single test, so they go back to an empty list and no position.
        GlobalStuffs.sponsorModels = new ArrayList<>();
        GlobalStuffs.sponsors_position = -1;
        // The same preferences file the app reads, so values written here reach the launched
        // screen.
        pref = RuntimeEnvironment.getApplication().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HomeScreen launch() {
        // setup takes the activity through create, start, resume and becoming visible, so its
        // views and first requests are in place on return.
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /* lets the main looper run, in steps of 20 ms, until the condition holds */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A ten-second real-time limit; going past it fails the test with "timed out" instead of
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives background threads time to answer. Idling the looper then runs
            // the callbacks and timers that fall due within the next 20 ms.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void runFor(long millis) throws InterruptedException {
        // Lets time pass with the looper running, e.g. runFor(2200) loops roughly 110 times at 20
        // ms each.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /* the screen or link that the home screen opened last; a permission request doesn't count */
    private static Intent opened(HomeScreen home) {
        Intent next = shadowOf(home).peekNextStartedActivity();
        // Permission requests also show up as started-activity intents with this action, so one of
        // them is reported as nothing opened. Peeking leaves the intent in place.
        return next == null || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()) ? null : next;
    }

    private static void assertOpened(HomeScreen home, Object screenOrLink) {
        Intent next = opened(home);
        assertNotNull("nothing opened", next);
        // A Class is compared with the started component's class name. Anything else is a link
        // string, compared with the intent's data.
        assertEquals(screenOrLink instanceof Class ? ((Class<?>) screenOrLink).getName() : screenOrLink,
                next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        // Removes the checked intent, so the next assertion sees only what opens after it.
        shadowOf(home).getNextStartedActivity();
    }

    /* the view of the current slide, told by its description, once the pager is laid out */
    private static View currentSlide(SliderLayout slider) {
        // One looper step lets the pager lay out its pages before their views are searched.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        ViewGroup pager = slider.findViewById(R.id.daimajia_slider_viewpager);
        // The pager also keeps neighbouring pages as children, so the current page is picked by
        // matching its description text, not by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView description = pager.getChildAt(i).findViewById(R.id.description);
            if (description.getText().toString().equals(slider.getCurrentSlider().getDescription()))
                return pager.getChildAt(i);
        }
        throw new AssertionError("the current slide has no view");
    }

    private static void assertGuestAlert(HomeScreen home) {
        assertNull(opened(home));
        // GuestAlert's dialog is the latest dialog, and its message view holds the text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("This feature is only for registered delegates", message.getText().toString());
    }

    /**
     * The cell must be laid out, because findViewHolderForAdapterPosition returns null for a cell
     * that has no view.
     */
    private static void tapCell(HomeScreen home, int position) {
        ((RecyclerView) home.findViewById(R.id.gridHome)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void setGuest(boolean guest) {
        // commit writes synchronously, so the next launch reads the new guest flag.
        pref.edit().putBoolean(GlobalStuffs.Prefguest, guest).commit();
    }

    @Test
    public void launchShowsTitleGridSliderAndAsksPermissions() throws Exception {
        HomeScreen home = launch();
        assertEquals("Event App", ((TextView) home.findViewById(R.id.tvToolbarTitle)).getText().toString());
        RecyclerView grid = home.findViewById(R.id.gridHome);
        List<String> names = new ArrayList<>();
        // Reads only laid-out children, so all eight cells must be on screen for this list to be
        // complete.
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_text)).getText().toString());
        // This order fixes the positions the other tests tap: 0, 2, 3, 4 and 7 are Event Details,
        // Speakers, Delegates, Sponsors and Chat.
        assertEquals(Arrays.asList("Event Details", "Program Schedule", "Speakers", "Delegates", "Sponsors",
                "Exhibitors", "Appointments", "Chat"), names);

        SliderLayout slider = home.findViewById(R.id.slider);
        assertEquals("201", slider.getCurrentSlider().getDescription());
        // The slider must move to the next slide by itself within the ten-second limit.
        waitFor(() -> "202".equals(slider.getCurrentSlider().getDescription()));
        slider.setCurrentPosition(2);
        assertEquals("203", slider.getCurrentSlider().getDescription());

        // With nothing granted, the screen asks for CALL_PHONE alone under code 2. Once that is
        // granted, a new launch asks for CAMERA under code 5.
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{CALL_PHONE}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        asked = shadowOf(launch()).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
    }

    @Test
    public void gridOpensScreensAndGuestGetsAlert() {
        setGuest(false);
        HomeScreen home = launch();
        // Cells are paired by index with screens, e.g. cell 4, Sponsors, must open
        // SponserActivity.
        int[] cells = {0, 2, 4, 3};
        Class<?>[] screens = {EventDetailsActivity.class, SpeakersListActivity.class, SponserActivity.class,
                DelegateListActivity.class};
        for (int i = 0; i < cells.length; i++) {
            tapCell(home, cells[i]);
            assertOpened(home, screens[i]);
        }
        // As a guest, tapping Delegates opens nothing and shows the guest alert instead.
        setGuest(true);
        home = launch();
        tapCell(home, 3);
        assertGuestAlert(home);
    }

    @Test
    public void sponsorsAreDownloadedShownAndCounted() throws Exception {
        String[] names = {"North Ventures", "South Labs", "East Bank"}, images = {"north.png", "south.png", "east.png"};
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        // Half a second gives any sponsor request time to answer; the pause and resume then let
        // the screen show sponsors if it had any.
        runFor(500);
        controller.pause().resume();
        assertEquals("no token, no sponsors", View.GONE, controller.get().findViewById(R.id.rr1).getVisibility());

        // With a token saved, a new launch downloads the sponsor images into
        // GlobalStuffs.imagepath.
        pref.edit().putString(GlobalStuffs.PrefToken, "tok").commit();
        controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = controller.get();
        View layer = home.findViewById(R.id.rr1), content = home.findViewById(R.id.rr2);
        // Each file is named after its sponsor, e.g. "South Labs" must hold the bytes of
        // south.png, the second image.
        waitFor(() -> Arrays.stream(names).allMatch(name -> new File(GlobalStuffs.imagepath, name).exists()));
        for (int i = 0; i < names.length; i++)
            assertArrayEquals(Files.readAllBytes(new File(DATA, images[i]).toPath()),
                    Files.readAllBytes(new File(GlobalStuffs.imagepath, names[i]).toPath()));
        // The sponsor layer rr1 appears only after a resume, and it covers the full-size view in
        // rr2.
        controller.pause().resume();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        SliderLayout sponsors = home.findViewById(R.id.sliderSponor);
        // Jumping without animation to slide 1 makes Website open the second sponsor's link.
        sponsors.setCurrentPosition(1, false);
        home.findViewById(R.id.tvwebsite).performClick();
        assertOpened(home, "https://example.com/south");
        sponsors.setCurrentPosition(2, false);
        // The server counts views per token; a positive count for "tok" shows the screen reported
        // its sponsor views.
        waitFor(() -> server.views.getOrDefault("tok", 0) > 0);

        // holding a slide pauses the cycling; letting go resumes it, and that long press keeps the sponsors
        View slide = currentSlide(sponsors);
        // The position before the hold, to compare with after 2.2 seconds.
        int at = sponsors.getCurrentPosition();
        // The arguments are down time, event time, action, x, y and meta state, all zero except
        // the action.
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        runFor(2200);
        assertEquals(at, sponsors.getCurrentPosition());
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> sponsors.getCurrentPosition() != at);
        assertEquals(View.VISIBLE, layer.getVisibility());

        // A plain tap on the current slide switches to the full view. The layer goes invisible,
        // the content shows, and the slide's position is saved under Pref_fullAds_pos.
        currentSlide(sponsors).performClick();
        assertEquals(View.INVISIBLE, layer.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(sponsors.getCurrentPosition(), pref.getInt(GlobalStuffs.Pref_fullAds_pos, -1));
        // Resuming must not bring the layer back, and tvclose leaves it invisible as well.
        controller.pause().resume();
        home.findViewById(R.id.tvclose).performClick();
        assertEquals(View.INVISIBLE, layer.getVisibility());

        // made again before any feed comes, the home screen shows the saved sponsors, and Website opens one's link
        pref.edit().remove(GlobalStuffs.PrefToken).commit();
        // Without a token nothing is fetched, so the expected link is the first sponsor's.
        HomeScreen again = launch();
        again.findViewById(R.id.tvwebsite).performClick();
        assertOpened(again, "https://example.com/north");
    }

    @Test
    public void updateDialogFollowsTheServersVersions() throws Exception {
        // The three launches change only these two numbers. In turn they expect a forced dialog,
        // then an optional one, then no dialog.
        server.data.put("latest_version", 9).put("required_version", 8);
        HomeScreen home = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update your app", ((TextView) forced.findViewById(android.R.id.message)).getText().toString());
        // A forced dialog hides its negative button, so it cannot be dismissed that way.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the update link has been started.
        waitFor(() -> opened(home) != null);
        assertOpened(home, GlobalStuffs.latest_app_url);

        server.data.put("required_version", 7);
        launch();
        // Waits for a dialog other than the forced one, from the second launch.
        waitFor(() -> ShadowDialog.getLatestDialog() != forced);
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button must close the optional dialog.
        waitFor(() -> !optional.isShowing());

        server.data.put("latest_version", 7);
        launch();
        runFor(1000);
        // With latest_version lowered, no new dialog appears within a second, so the latest dialog
        // is still the optional one.
        assertSame(optional, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerAdShowsItsImageAndOpensItsLink() throws Exception {
        // The banner image comes from the server's own address, so the image loader's network
        // fetch really runs in the test.
        String image = server.address() + "/img/north.png";
        // Saved under "home_screen", the preference key that holds the banner for the home screen.
        pref.edit().putString("home_screen", new JSONObject().put("img_link", image)
                .put("web_link", "https://example.com/ad").toString()).commit();
        HomeScreen home = launch();
        NetworkImageView ad = home.findViewById(R.id.ivAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The drawable arrives only after Volley's load completes.
        waitFor(() -> ad.getDrawable() != null);
        ad.performClick();
        assertOpened(home, "https://example.com/ad");

        // An empty img_link hides the banner, just as a missing entry does. getAds returns an
        // AdsClass for the first case and null for the second.
        pref.edit().putString("home_screen", "{\"img_link\": \"\", \"web_link\": \"\"}").commit();
        assertEquals(View.GONE, launch().findViewById(R.id.ivAd).getVisibility());
        pref.edit().remove("home_screen").commit();
        assertEquals(View.GONE, launch().findViewById(R.id.ivAd).getVisibility());
    }

    @Test
    public void chatSignsUpRegistersAndOpensConversations() throws Exception {
        // Chat needs a token, a delegate id and a badge name; the last two go into the chat
        // credentials.
        pref.edit().putString(GlobalStuffs.PrefToken, "tok").putString(GlobalStuffs.PrefDelegateID, "D7")
                .putString(GlobalStuffs.PrefBadge, "Asha").commit();
        HomeScreen home = launch();
        tapCell(home, 7);
        // Tapping Chat first asks for storage under code 34.
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(34, asked.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The answer is delivered by calling onRequestPermissionsResult directly with the same
        // code and permissions.
        home.onRequestPermissionsResult(34, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("Chat requires storage permission", ShadowToast.getTextOfLatestToast());
        assertNull(opened(home));

        home.onRequestPermissionsResult(34, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        // On the first grant the screen signs up and registers before opening anything, so the
        // test polls for the conversations screen.
        waitFor(() -> opened(home) != null);
        assertOpened(home, ConversationsActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The sign-up stores a name from PrefBadge and an email built from PrefDelegateID. The
        // server maps the token to the new user's uid.
        Map<?, ?> credentials = (Map<?, ?>) FirebaseDatabase.getInstance().values.get("users/" + uid + "/credentials");
        assertEquals("Asha", credentials.get("name"));
        assertEquals("D7@chat.example", credentials.get("email"));
        assertEquals(uid, server.chatUsers.get("tok"));

        // Already signed in, the second grant opens conversations at once, with no waiting.
        home.onRequestPermissionsResult(34, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertOpened(home, ConversationsActivity.class);

        // a sign-in that fails ends the wait and opens nothing
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("D8@chat.example", "another password");
        FirebaseAuth.getInstance().signOut();
        // D8 now exists with a different password and nobody is signed in, so the screen's sign-in
        // as D8 fails.
        pref.edit().putString(GlobalStuffs.PrefDelegateID, "D8").commit();
        home.onRequestPermissionsResult(34, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        waitFor(() -> "Try Again".equals(ShadowToast.getTextOfLatestToast()));
        // The failure must also close the wait dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(opened(home));
    }

    @Test
    public void scanAsksForTheCamera() {
        setGuest(false);
        HomeScreen home = launch();
        // Scan asks for the camera under code 24.
        home.findViewById(R.id.btScan).performClick();
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(24, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        home.onRequestPermissionsResult(24, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertOpened(home, CaptureActivity.class);
        // The same request answered with a denial shows the toast and opens nothing.
        home.onRequestPermissionsResult(24, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        assertNull(opened(home));

        setGuest(true);
        home = launch();
        home.findViewById(R.id.btScan).performClick();
        assertGuestAlert(home);
    }

    @Test
    public void badgeOpensUserBadge() {
        setGuest(false);
        HomeScreen home = launch();
        // imageView7 is the badge button; a guest gets the alert instead.
        home.findViewById(R.id.imageView7).performClick();
        assertOpened(home, UserBadge.class);
        setGuest(true);
        home = launch();
        home.findViewById(R.id.imageView7).performClick();
        assertGuestAlert(home);
    }

    @Test
    public void spotRegistrationForGuestsOnly() {
        setGuest(true);
        HomeScreen home = launch();
        home.findViewById(R.id.tvspot).performClick();
        assertOpened(home, SpotRegistration.class);
        // The spot id is read when the button is tapped, so the same screen now opens the QR code
        // instead.
        pref.edit().putString(GlobalStuffs.PrefSpotID, "S12").commit();
        home.findViewById(R.id.tvspot).performClick();
        assertOpened(home, SpotQrCode.class);
        setGuest(false);
        // A registered delegate never sees the spot button.
        assertEquals(View.GONE, launch().findViewById(R.id.tvspot).getVisibility());
    }

    @Test
    public void menuIconOpensTheDrawer() throws Exception {
        HomeScreen home = launch();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.ivleftIcon).performClick();
        waitFor(() -> {
            // Steps the drawer's settling animation so that it can reach the open state.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void offlineOpensTheErrorScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what isNetworkConnected reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeScreen home = launch();
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertOpened(home, Error_activity.class);
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        HomeScreen home = launch();
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Idling past two seconds lets the first press expire, so the next Back starts over.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse("a second Back after two seconds asks again", home.isFinishing());
        // A third press, within two seconds of the second, finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
