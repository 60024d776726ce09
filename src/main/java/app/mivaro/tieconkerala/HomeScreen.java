/*
 * Runs the app's home screen: it sets up the toolbar, navigation drawer, menu grid and a fixed
 * three-slide carousel, then asks the server for sponsor ads and for a forced-update check. Each
 * sponsor image is downloaded once to GlobalStuffs.imagepath by a DownloadImage task. slider()
 * then builds a full-screen sponsor slider from those local files, and ShowSponsors and
 * HideSponsors switch it over the home content. The sponsor list is held in sponsorModels and, as
 * a static copy, in GlobalStuffs.sponsorModels. The slider position is tracked in pos_sponsor and
 * saved to preferences. Opening chat runs as a chain sharing mAuth and progressDialog: storage
 * permission, then onRequestPermissionsResult, signupchat, signin, fbuidpass and finally
 * NextActivity.
 */
package app.mivaro.tieconkerala;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mivaro.tieconkerala.barscan.CaptureActivity;
import app.mivaro.tieconkerala.chat.ConversationsActivity;
import app.mivaro.tieconkerala.drawer.NavigationDrawerFragment;
import app.mivaro.tieconkerala.model.AdsClass;
import app.mivaro.tieconkerala.model.SponsorModel;
import app.mivaro.tieconkerala.slideimage.BaseSliderView;
import app.mivaro.tieconkerala.slideimage.DescriptionAnimation;
import app.mivaro.tieconkerala.slideimage.SliderLayout;
import app.mivaro.tieconkerala.slideimage.TextSliderView;
import app.mivaro.tieconkerala.slideimage.ViewPagerEx;
import app.mivaro.tieconkerala.sponsorlist.SponserActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for slider clicks, touches, long clicks and page changes,
 * and for view clicks, so every callback below is routed by view id or by comparing against
 * msponsorSlider.
 */
public class HomeScreen extends AppCompatActivity implements BaseSliderView.OnSliderClickListener
        ,ViewPagerEx.OnPageChangeListener, BaseSliderView.OnSliderTouchListener, BaseSliderView.OnSliderLongClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * mDemoSlider shows bundled drawables; msponsorSlider shows sponsor images read from local
     * files built in slider().
     */
    private SliderLayout mDemoSlider, msponsorSlider;
    private NavigationDrawerFragment mDrawerFragment;
    private Toolbar mToolbar;
    SharedPreferences pref;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    NetworkImageView ivAd;
    /**
     * Request codes distinguish answers in onRequestPermissionsResult: CAMERA_PERMISSION_CODE
     * leads to the scanner, CHAT_STORAGE_PERMISSION_CODE to the chat sign-in flow.
     */
    private int STORAGE_PERMISSION_CODE = 23, CHAT_STORAGE_PERMISSION_CODE=34;
    private int CAMERA_PERMISSION_CODE = 24;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable; see
     * onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    TextSliderView textSlider = new TextSliderView(this);
    /**
     * Sponsors in server order; index k here matches key k in sponsor_maps and slide position k in
     * msponsorSlider.
     */
    ArrayList<SponsorModel> sponsorModels = new ArrayList<>();
    /**
     * Last page index reported by onPageSelected; written to Pref_fullAds_pos in onDestroy.
     */
    int pos_sponsor = 0;
    SharedPreferences.Editor editor;
    Calendar fullscreenadsync;
    /**
     * onItemClick switches on these exact strings, so renaming an entry needs the matching case
     * label changed too.
     */
    String[] menuNames = {
            "Event Details", "Program Schedule", "Speakers",  "Delegates", "Sponsors",
            "Exhibitors", "Appointments", "Chat"
    };
    /**
     * Paired by index with menuNames when both are handed to HomeAdapter, so both arrays must keep
     * the same length and order.
     */
    int[] imageId = {

            R.mipmap. event_details , R.mipmap. program_schedules , R.mipmap. speakers , R.mipmap. deligates_lists ,
            R.mipmap. exhibition , R.mipmap. calender , R.mipmap. contacts , R.mipmap. chat_home
    };
    RelativeLayout rlSponsors, rlHome;
    ImageView imgfull, badge;
    /**
     * TreeMap keeps keys ascending, so ShowAnimation1 adds slides in key order.
     */
    TreeMap<Integer, AdsClass> sponsors = new TreeMap<>();
    /**
     * Rebuilt on each slider() call: slide index to the local image file; its size marks the last
     * page in onPageSelected and is the modulus used for the website button.
     */
    TreeMap<Integer, File> sponsor_maps;
    TextView tvwebsite, tvclose;
    /**
     * Becomes true once setAds gets a non-null ad, so onResume does not load the banner again.
     */
    Boolean setad = false;
    Bitmap sp;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    RecyclerView grid;
    Boolean guest;
    FirebaseAuth mAuth;
    ProgressDialog progressDialog;

    ImageView nav;

    @Override    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen2);

        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        // The static field survives activity recreation within the process; -1 means not yet set,
        // so it starts one past the saved position, e.g. saved 2 gives 3, and no saved value (-1)
        // gives 0.
        if (GlobalStuffs.sponsors_position == -1) {
            GlobalStuffs.sponsors_position = pref.getInt(GlobalStuffs.Pref_fullAds_pos, -1) + 1;
        }
        // Read once per creation; an absent key counts as not guest here, and onItemClick and
        // onClick rely on this value.
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        //Toolbar
        mToolbar = findViewById(R.id.toolbar1); // Attaching the layout to the toolbar object
        setSupportActionBar(mToolbar);

        //fragment_navigation_drawer
        mDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer); // Initializing the drawer fragment.
        // Must follow setSupportActionBar so the drawer is wired to the toolbar already installed
        // as the action bar.
        mDrawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), mToolbar); // Setting up the drawer.

        getSupportActionBar().setHomeButtonEnabled(true);
        TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(GlobalStuffs.app_name);


        // Clicks on this icon reach onClick, which opens the drawer.
        nav = findViewById(R.id.ivleftIcon);
        nav.setBackgroundResource(R.mipmap.menu_icon);
        nav.setOnClickListener(this);


        badge = findViewById(R.id.imageView7);
        badge.setOnClickListener(this);

        Button btScan = findViewById(R.id.btScan);
        btScan.setOnClickListener(this);



        HomeAdapter adapter = new

                HomeAdapter(HomeScreen.this, menuNames, imageId);

        grid=findViewById(R.id.gridHome);

        grid.setAdapter(adapter);

        grid.setOnClickListener(this);

        mDemoSlider = findViewById(R.id.slider);
        HashMap<String, Integer> file_maps = new HashMap<String, Integer>();
        // Keys 201 to 203 come out of the TreeMap in ascending order, so slides appear as slide1,
        // slide2, slide3; each key also becomes the slide description and its bundle "extra".
        TreeMap<Integer, Integer> maps = new TreeMap<>();
        maps.put(201, R.drawable.slide1);
        maps.put(202, R.drawable.slide2);
        maps.put(203, R.drawable.slide3);

        for (Integer key : maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);

            textSliderView
                    .description(key)
                    .image(maps.get(key))
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            // The bundle carries the key under "extra" so a click handler can tell which slide was
            // hit.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putInt("extra", key);
            mDemoSlider.addSlider(textSliderView);
        }
              mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each bundled slide stays 4000 ms before auto-cycling moves on.
        mDemoSlider.setDuration(4000);

        rlSponsors = findViewById(R.id.rr1);
        rlHome = findViewById(R.id.rr2);

        msponsorSlider = findViewById(R.id.sliderSponor);
        tvwebsite = findViewById(R.id.tvwebsite);
        // Both buttons sit on the sponsor overlay: close hides it, website opens the current
        // sponsor's site.
        tvwebsite.setVisibility(View.VISIBLE);
        tvclose = findViewById(R.id.tvclose);
        tvclose.setVisibility(View.VISIBLE);
        tvclose.setOnClickListener(this);
        tvwebsite.setOnClickListener(this);

        // The sponsor request is asynchronous; until its response calls slider(), the home content
        // shows and the sponsor overlay stays hidden.
        getjson();
        rlHome.setVisibility(View.VISIBLE);
        rlSponsors.setVisibility(View.GONE);
        fullscreenadsync = Calendar.getInstance();

        //Checking camera and call permissions at app launch
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale check returns false both before the first request and after a
            // permanent denial, and only then is the request made. Codes 5 and 2 match no branch
            // in onRequestPermissionsResult, so nothing follows the user's answer.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA))
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 5);
        }

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale
                    (this, android.Manifest.permission.CALL_PHONE))

                ActivityCompat.requestPermissions(this, new String[]
                        {android.Manifest.permission.CALL_PHONE}, 2);
        }

        // Runs on every creation; a required update shows a blocking dialog from the response
        // callback.
        checkupdate();


        // Here an absent guest key counts as guest, so the spot-registration button stays visible
        // and clickable.
        if(pref.getBoolean(GlobalStuffs.Prefguest,true)){ // guest - offer spot registration
            findViewById(R.id.tvspot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored spot ID means registration already happened, so its QR code screen
                    // opens; an empty one opens the registration form.
                    if(!pref.getString(GlobalStuffs.PrefSpotID,"").contentEquals("")){
                        Intent intent = new Intent(HomeScreen.this, SpotQrCode.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(HomeScreen.this, SpotRegistration.class);
                        startActivity(intent);
                    }

                }
            });
        }else{ // registered - hide button
            findViewById(R.id.tvspot).setVisibility(View.GONE);
        }

        Log.d("oncreate", "onResponse: response.toString()");
        // Sponsors fetched by an earlier instance are shown at once from the static list and the
        // image files already on disk, without waiting for getjson's response.
        if (GlobalStuffs.sponsorModels.size() > 0) {
            sponsorModels = GlobalStuffs.sponsorModels;
            slider();
            ShowSponsors();
        }
    }



    /**
     * Fetches the sponsor list with the stored token, starts an image download for each entry, and
     * rebuilds the sponsor slider when the server reports success.
     */
    private void getjson() {

        String token = pref.getString(GlobalStuffs.PrefToken, "");
        String urlSponsors = GlobalStuffs.domain + "sponsors_ad&token="+ token;
        JsonObjectRequest jsObjRequestSponsors = new JsonObjectRequest(urlSponsors, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("object", "onResponse: "+response.toString());

                try {
                    // A missing "status" key throws JSONException, which the catch below logs; a
                    // false status leaves every sponsor field unchanged.
                    boolean stat = response.getBoolean("status");
                    if (stat) {

                        JSONArray jsonArr = response.getJSONArray("info");
                        ArrayList<SponsorModel> rowItems = new ArrayList<SponsorModel>();
                        // Every entry must have name, img_link and web_link; a missing key aborts
                        // the loop before sponsorModels is assigned, while downloads already
                        // started for earlier entries keep running.
                        for (int k = 0; k < jsonArr.length(); k++) {
                            JSONObject obj = jsonArr.getJSONObject(k);

                            SponsorModel item = new SponsorModel();

                            item.setSponsor_name(obj.getString("name"));
                            item.setSponsor_image(obj.getString("img_link"));
                            item.setSponsor_website(obj.getString("web_link"));

                            rowItems.add(item);

                            // The sponsor name is the file name, and slider() builds the same path
                            // from it, so both must use the same name.
                            String fileName =  item.getSponsor_name();
                            String fileurl = item.getSponsor_image();

                            // One background task per sponsor; slider() runs right after this loop
                            // and does not wait for these tasks to finish.
                            new DownloadImage().execute(fileName, fileurl);

                        }

                        sponsorModels = rowItems;

                        // The static copy lets a later onCreate show sponsors without waiting for
                        // the network.
                        GlobalStuffs.sponsorModels = rowItems;

                        // Builds slides only; the overlay itself appears when ShowSponsors runs
                        // from onResume or a later onCreate.
                        slider();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, so the home screen simply has no sponsor slides.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });

        // Initial timeout 1000 ms, up to 10 retries; with the default multiplier of 1, each
        // retry's timeout doubles: 1000, 2000, 4000 ms and so on.
        jsObjRequestSponsors.setRetryPolicy(new DefaultRetryPolicy(1000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsObjRequestSponsors);

    }

    /**
     * Maps each sponsor index k to GlobalStuffs.imagepath/<sponsor name>; keys 0 to n-1 keep slide
     * position equal to the index into sponsorModels, which the website button relies on.
     */
    private void slider() {

        sponsor_maps = new TreeMap<>();
        for (int k = 0; k < sponsorModels.size(); k++) {
            sponsor_maps.put(k, new File(GlobalStuffs.imagepath, sponsorModels.get(k).getSponsor_name()));
        }


        for (Integer key : sponsor_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);

            textSliderView
                    .description(key)
                    .image(sponsor_maps.get(key))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this)
                    .setOnSliderTouchListener(this)
                    .setOnSliderLongClickListener(this);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putInt("extra", key);
            msponsorSlider.addSlider(textSliderView);
        }
        // Auto-cycling starts even while the overlay is hidden; onPause, onStop and HideSponsors
        // stop it again.
        msponsorSlider.startAutoCycle();
        // The page listener feeds onPageSelected, which updates pos_sponsor and reports the last
        // page to AdsCount.
        msponsorSlider.addOnPageChangeListener(this);
        msponsorSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        msponsorSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // Sponsor slides advance every 2000 ms.
        msponsorSlider.setDuration(2000);

    }

    /**
     * Sends fixed version_code 7 and version_type 10 with the token; a false "status" in the reply
     * means an update is required, and "type" decides whether it can be postponed.
     */
    private void checkupdate() {
        String token = pref.getString(GlobalStuffs.PrefToken, "");
        String urlUpdate = GlobalStuffs.domain + "forceupdate&token="+token+"&version_code=7&version_type=10";
            JsonObjectRequest jsObjRequestUpdate = new JsonObjectRequest(urlUpdate, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("forcedd", "onResponse: "+response.toString());

                    Boolean stat = response.getBoolean("status");
                    if (!stat) {
                        String type = response.getString("type");
                        String msg = response.getString("msg");
                        // The dialog is created first so both buttons can be attached with
                        // setButton before show().
                        final AlertDialog dialog = new AlertDialog.Builder(HomeScreen.this)
                                .setTitle(R.string.app_name)
                                .setMessage("Update your app")
                                .create();
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Update",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Update opens GlobalStuffs.latest_app_url with an
                                        // ACTION_VIEW intent, so whichever app handles that URI
                                        // takes over.
                                        Uri uri = Uri.parse(GlobalStuffs.latest_app_url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });
                        // type "20" allows postponing the update
                        if (type.contentEquals("20"))
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog1, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        // With back press and outside taps disabled, any type other than "20"
                        // leaves Update as the only button.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } catch (Exception e) {
                    // The broad catch also covers missing "type" or "msg" keys, in which case no
                    // dialog appears.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        // Same timing as the sponsor request: 1000 ms initial timeout, 10 retries, default
        // backoff.
        jsObjRequestUpdate.setRetryPolicy(new DefaultRetryPolicy(1000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsObjRequestUpdate);
    }




    /**
     * Gets the "home_screen" banner from AppController. A null ad hides the view and leaves setad
     * false, so the next onResume tries again. A non-null ad sets setad even when its image link
     * turns out empty.
     */
    private void setAds() {
        ivAd = findViewById(R.id.ivAd);
        final AdsClass ads = AppController.getInstance().getAds("home_screen", this);
        Log.d("ads", "setAds: "+ads);
        if (ads == null) {
            ivAd.setVisibility(View.GONE);
            return;
        }
        setad = true;
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        Log.e("ads asd", "set " + ads.getImagelink() + " fg" + ads.getWeblink());
        if (ads.getImagelink() == null) {
            ivAd.setVisibility(View.GONE);
            return;
        } else if (ads.getImagelink().contentEquals("") || ads.getImagelink() == null) {
            Log.d("logged", "setAds: executed");
            ivAd.setVisibility(View.GONE);
        } else {
            // NetworkImageView loads the image through the shared ImageLoader.
            ivAd.setImageUrl(ads.getImagelink(), imageLoader);
            ivAd.setVisibility(View.VISIBLE);
            ivAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("ads ", "onClick: " + ads.getWeblink());
                    // A click does nothing when the web link is empty.
                    if (!ads.getWeblink().contentEquals("")) {
                        globalStuffs.OpenUrl(HomeScreen.this, ads.getWeblink());
                    }
                }
            });
        }
    }


    /**
     * Chat opens from the permission callback: even when storage access is already granted,
     * requestPermissions reports the grant back to onRequestPermissionsResult, which continues the
     * flow.
     */
    private void OpenchatWindow() {

        requestStoragePermission();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops both carousels so they do not cycle while the activity is not visible.
        mDemoSlider.stopAutoCycle();
        msponsorSlider.stopAutoCycle();
    }
    //Requesting the camera permission; the result opens the scanner
    private void requestCameraPermission() {
        // The rationale result is discarded; the request is always made, and a grant, including
        // one already held, opens CaptureActivity from the callback.
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        //Requesting the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);

    }

    private void requestStoragePermission() {
        // As with the camera, the rationale result is unused and the request is always sent with
        // CHAT_STORAGE_PERMISSION_CODE.
        ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CHAT_STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }else
        //Checking the request code of our request
        if (requestCode == CAMERA_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(HomeScreen.this, CaptureActivity.class);
                startActivity(i);
            }else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }

        }else
        if (requestCode == CHAT_STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With a signed-in Firebase user the conversation list opens at once. Otherwise
                // signupchat gets an email and password both built from the stored delegate ID,
                // plus the stored profile image or a default image URL under GlobalStuffs.domain.
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                if (firebaseAuth.getCurrentUser() != null) {
                    //if user is signed in, open the conversations
                    Intent chat = new Intent(HomeScreen.this, ConversationsActivity.class);
                    startActivity(chat);
                } else {
                    //if user is not signed in, we call signupchat() method pass email and password as parameter
                    signupchat(pref.getString(GlobalStuffs.PrefDelegateID, "") + "@chat.example"
                            , pref.getString(GlobalStuffs.PrefDelegateID, "") + "@PASSWORD_SUFFIX", pref.getString(GlobalStuffs.PrefDPImage, GlobalStuffs.domain + "/delegate_pic/small/noimage.jpg"));
                }

            }else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Chat requires storage permission", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 105) {
            // Code 105 opens conversations directly on a grant, with no sign-in step.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startActivity(new Intent(this, ConversationsActivity.class));

            } else {
                Toast.makeText(this, "Chat requires storage permission"
                        , Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Exits only on a second press within 2000 ms: a press at 0 ms sets the flag, a press at 1500
     * ms finishes, and a press at 2500 ms only shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onResume() {

        // Runs after onCreate and on every return to this screen, so the sponsor overlay is shown
        // again each time sponsors are loaded.
        super.onResume();
        Log.w("WARN", "ONRESUME");
        Log.d("spomap", "onResume: " + sponsorModels.size());

        if (sponsorModels.size() > 0) {
            ShowSponsors();
        }

        // Without a network the error screen opens and the banner and bundled slider are not
        // started.
        if (!globalStuffs.isNetworkConnected(this)) {
            Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
            Intent networkintent = new Intent(this, Error_activity.class);
            startActivity(networkintent);
        } else {
            // The banner loads only when enabled globally and not yet set.
            if (GlobalStuffs.bannerads && !setad)
                setAds();
            mDemoSlider.startAutoCycle();
        }


    }

    @Override
    protected void onDestroy() {
        Log.e("WARN", "ONDESTROY " + pos_sponsor);
        // commit() writes synchronously before the activity goes away; the next process start
        // reads this value through GlobalStuffs.sponsors_position in onCreate.
        pref.edit().putInt(GlobalStuffs.Pref_fullAds_pos, pos_sponsor).commit();
        super.onDestroy();
    }

    /* shows the sponsor slider and starts cycling it */
    private void ShowSponsors() {
        // Hides the home content completely and lets the sponsor overlay take the screen.
        rlHome.setVisibility(View.GONE);
        rlSponsors.setVisibility(View.VISIBLE);
        msponsorSlider.startAutoCycle();
    }





    /**
     * Positions the sponsor slider one past the saved position and wraps to 0 when that exceeds
     * the sponsor count: saved 0 gives 1, and saved 3 with 3 sponsors gives 4, which wraps to 0.
     * Slides use the remote image link of each AdsClass, and auto-cycling is stopped at the end.
     */
    private void ShowAnimation1() {

        int sp = pref.getInt(GlobalStuffs.Pref_fullAds_pos, -1) + 1;
        if (sp > sponsors.size()) {
            sp = 0;
        }

        Log.w("show animation", "position=" + sp);


        for (Integer key : sponsors.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            // initialize a SliderLayout
            textSliderView
                    .description(key)
                    .image(sponsors.get(key).getImagelink())
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            textSliderView.setOnSliderClickListener(this);
            textSliderView.setOnSliderTouchListener(this);
            textSliderView.setOnSliderLongClickListener(this);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putInt("extra", key);

            msponsorSlider.addSlider(textSliderView);
        }

        // The position is set after all slides are added, so the index refers to the complete
        // list.
        msponsorSlider.setCurrentPosition(sp);

        msponsorSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        msponsorSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        msponsorSlider.setCustomAnimation(new DescriptionAnimation());
        msponsorSlider.setDuration(2000);
        msponsorSlider.addOnPageChangeListener(this);

        msponsorSlider.stopAutoCycle();

    }
    @Override
    public void onPageSelected(int position) {
        Log.e("onPageSelected", "" + position);
        // pos_sponsor always holds the latest selected page, which onDestroy saves.
        pos_sponsor = position;

        // Reaching the last page, e.g. position 3 of 4 slides, counts as a full pass and reports
        // it; each later pass sends another report.
        if (position == sponsor_maps.size() - 1) {
            AdsCount();
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {


        // Only clicks on the slide currently shown count; a click straight after a long press is
        // swallowed by isLongclick and the overlay stays.
        if (slider == msponsorSlider.getCurrentSlider()) {
            if (!isLongclick) {
                HideSponsors();
                Log.e("slider click ", slider.getBundle().get("extra") + "");
            }
            Log.e("slider click ", " isLongclick false");
            isLongclick = false;

        }
    }

    /**
     * INVISIBLE keeps the overlay's layout space, unlike GONE in ShowSponsors. The current
     * position is saved so a later start can resume after it.
     */
    public void HideSponsors() {
        rlHome.setVisibility(View.VISIBLE);
        rlSponsors.setVisibility(View.INVISIBLE);
        pref.edit().putInt(GlobalStuffs.Pref_fullAds_pos, (msponsorSlider.getCurrentPosition())).commit();
        msponsorSlider.stopAutoCycle();
    }

    @Override
    public void onSliderLongClick(BaseSliderView slider) {
        Log.e("onSliderLongClick", "true");
        isLongclick = true;
    }

    /**
     * Set by onSliderLongClick and cleared by the next onSliderClick on the current slide.
     */
    Boolean isLongclick = false;

    @Override
    public void onSliderTouch(BaseSliderView slider, Boolean touch) {
        // Touch events stop auto-cycling while held and restart it on release, for the visible
        // slide only.
        if (slider == msponsorSlider.getCurrentSlider()) {
            if (!touch) {
                Log.e("onSliderTouch!", "stopAutoCycle ");
                msponsorSlider.stopAutoCycle();
            } else {
                    Log.e("onSliderTouch", "startAutoCycle ");
                    msponsorSlider.startAutoCycle();
            }
        }
    }

    /**
     * Required by ViewPagerEx.OnPageChangeListener; scroll progress needs no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * POSTs the token as a form parameter to GlobalStuffs.AdscountURL; the reply is only parsed as
     * JSON and logged.
     */
    private void AdsCount() {
        StringRequest stringRequestAdsCount = new StringRequest(Request.Method.POST, GlobalStuffs.AdscountURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    Log.d("SendPatch", "response" + response);
                    JSONObject jsonObject = new JSONObject(response);


                } catch (JSONException e) {

                    e.printStackTrace();
                    Log.d("SendPatch", "error>>" + e);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");


            }

        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {

                String token = pref.getString(GlobalStuffs.PrefToken, "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);

                return params;
            }
        };
        // 5000 ms timeout with 0 retries, so one pass sends at most one request.
        stringRequestAdsCount.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequestAdsCount, "api");


    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Looks up the label at the clicked position; Delegates, Appointments and Chat show
        // GuestAlert to guests instead of opening.
        switch (menuNames[position]) {
            case "Event Details":
                Intent eventdetails = new Intent(this, EventDetailsActivity.class);
                startActivity(eventdetails);
                break;
            case "Program Schedule":
                Intent pr_sch = new Intent(this, ProgramDetailsListActivity.class);
                startActivity(pr_sch);
                break;
            case "Speakers":
                Intent spk = new Intent(this, SpeakersListActivity.class);
                startActivity(spk);
                break;
            case "Delegates":
                if (!guest) {
                    Intent acres = new Intent(this, DelegateListActivity.class);
                    startActivity(acres);
                } else
                    globalStuffs.GuestAlert(HomeScreen.this);
                break;
            case "Exhibitors":
                Intent exib = new Intent(this, ExhibitorListActivity.class);
                startActivity(exib);
                break;
            case "Sponsors":
                Intent sponsors = new Intent(this, SponserActivity.class);
                startActivity(sponsors);
                break;
            case "Appointments":
                if (!guest) {
                    Intent apoit = new Intent(this, AppointmentActivity.class);
                    startActivity(apoit);
                } else
                    globalStuffs.GuestAlert(HomeScreen.this);
                break;

            case "Chat":
                if (!guest) {
                    OpenchatWindow();
                } else
                    globalStuffs.GuestAlert(HomeScreen.this);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids without a case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.ivleftIcon:
                mDrawerFragment.openDrawer();
                break;
            case R.id.tvclose:
                HideSponsors();
                break;
            case R.id.tvwebsite:
                // The slider position is reduced modulo the slide count to index sponsorModels,
                // e.g. position 5 with 4 slides gives index 1; an empty website opens nothing.
                int i = msponsorSlider.getCurrentPosition();
                if (!sponsorModels.get(i % sponsor_maps.size()).getSponsor_website().contentEquals("")) {
                    SponsorModel sponsor = sponsorModels.get(i % sponsor_maps.size());
                    globalStuffs.OpenBrowser(HomeScreen.this, sponsor.getSponsor_website());
                }
                break;
            case R.id.btScan:
                if (!guest) {
                    // The scanner opens only from the permission callback after a grant.
                    requestCameraPermission();
                } else
                    globalStuffs.GuestAlert(HomeScreen.this);
                break;
            case R.id.imageView7:
                if (!guest) {
                    Intent i1 = new Intent(HomeScreen.this, UserBadge.class);
                    startActivity(i1);
                } else
                    globalStuffs.GuestAlert(HomeScreen.this);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onPause() {
        // Stops both sliders as soon as the activity leaves the foreground; onResume restarts only
        // the bundled slider.
        super.onPause();
        Log.w("WARN", "ONPAUSE");
        msponsorSlider.stopAutoCycle();
        mDemoSlider.stopAutoCycle();
    }
    public void signupchat(String username, String password, final String imagelink) {
        // mAuth and progressDialog are set here and used by signin, fbuidpass and NextActivity, so
        // the chain must start here.
        mAuth = FirebaseAuth.getInstance();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Registering on Chat");
        progressDialog.show();
        Log.e("chatflow", "signup");
        //create user; signing in follows whether or not the account already existed
        mAuth.createUserWithEmailAndPassword(username, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("functions", "createUserWithEmail:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            signin(username, password, imagelink);
                            Log.e("chatflow", "signup failed");
                        } else {
                            Log.e("chatflow", "signup success");
                            signin(username, password, imagelink);
                        }
                    }
                });
    }

    /**
     * On success hands over to fbuidpass; on failure hides the dialog and asks the user to retry.
     */
    public void signin(final String username, String password, final String imagelink) {
        progressDialog.setMessage("Signing to chat");
        Log.e("chatflow", "signin");
        mAuth.signInWithEmailAndPassword(username, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("1", "signInWithEmail:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w("1", "signInWithEmail:failed", task.getException());
                            Log.e("chatflow", "signin failed");
                            progressDialog.hide();
                            Toast.makeText(HomeScreen.this, "Try Again", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("chatflow", "signin success");
                            fbuidpass(imagelink);
                        }
                    }
                });
    }
    /**
     * Stores name, email and profile picture under users/<uid>/credentials in the Realtime
     * Database, replacing that node, then registers the uid with the server. The uid read is
     * non-null here because this runs only after a successful sign-in.
     */
    public void fbuidpass(String profilePicLink) {
        Log.e("chatflow", "fbuidpass");
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String urlChatRegistration = GlobalStuffs.chatRegistrationURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&fcm_user_id=" + userId;
        Map<String, Object> postValues;
        String badge = pref.getString(GlobalStuffs.PrefBadge, "");
        String delegateId = pref.getString(GlobalStuffs.PrefDelegateID, "");
        postValues = new HashMap<>();
        postValues.put("name", badge);
        postValues.put("email", delegateId + "@chat.example");
        postValues.put("profilePicLink", profilePicLink);
        FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(userId)
                .child("credentials")
                .setValue(postValues);

        JsonObjectRequest jsObjRequestChatRegistration = new JsonObjectRequest(urlChatRegistration, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("chatflow", "fbuidpass response" + response.toString());
                Log.d("cat", "urlprDe response>>>>>>>>>>>>" + response.toString());
                try {
                    boolean status = response.getBoolean("status");
                    // Either status opens the conversation list; a false status also shows "Try
                    // Again".
                    if (status) {
                        NextActivity();
                    } else {
                        NextActivity();
                        Toast.makeText(HomeScreen.this, "Try Again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                // hide the progress dialog
                progressDialog.hide();
            }
        });
        // 2000 ms initial timeout, up to 10 retries with default backoff.
        jsObjRequestChatRegistration.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsObjRequestChatRegistration);
    }

    public void NextActivity() {
        // hide() keeps the dialog object, which the next signupchat call replaces with a new one.
        progressDialog.hide();
        startActivity(new Intent(this, ConversationsActivity.class));
    }
    /**
     * Takes a file name and URL, and downloads the URL into GlobalStuffs.imagepath under that name
     * unless the file already exists.
     */
    private class DownloadImage extends AsyncTask<String, Void, String> {

        /**
         * An existing file means its image is never downloaded again, even if the URL changes
         * under the same name.
         */
        private boolean checkFilestatus(String filename) {
            Log.d("filename", "checkFilestatus: " + filename);
            File direct = new File(GlobalStuffs.imagepath, filename);
            if (direct.exists()) {
                return true;
            } else {
                Log.e("file Not found", " >>");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            File file_out = new File(GlobalStuffs.imagepath);

            String filename = params[0], fileUrl = params[1];

            // A file already on disk skips the download.
            if (checkFilestatus(filename))
                return null;

            try {
                // Only spaces are encoded; other characters pass through unchanged to URL.
                URL u = new URL(fileUrl.replace(" ", "%20"));

                if (!file_out.exists()) {
                    file_out.mkdirs();
                }

                // download to a ".part" file and rename it once complete
                File outFile = new File(file_out, filename + ".part");
                File outcomplete_File = new File(file_out, filename);
                // File names whose canonical path escapes the image folder, such as "../x", are
                // rejected and nothing is downloaded.
                if (!isInsideFolder(file_out, outFile) || !isInsideFolder(file_out, outcomplete_File))
                    return null;
                Log.e("file", filename + " ");

                URLConnection conn = u.openConnection();
                // Try-with-resources closes both streams even when a read or write throws.
                try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(outFile));
                     InputStream is = new BufferedInputStream(u.openStream(), 1024 * 8)) {
                    int totalSize = conn.getContentLength();
                    byte[] data = new byte[1024];
                    int count;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((count = is.read(data)) != -1) {
                        dos.write(data, 0, count);
                    }
                    dos.flush();
                }

                // Renamed only after the full copy and flush.
                outFile.renameTo(outcomplete_File);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }

        /**
         * Compares canonical paths with a trailing separator on the folder: for folder /data/img,
         * /data/img2/x fails because it does not start with /data/img/, while /data/img/x passes.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
    }
}
