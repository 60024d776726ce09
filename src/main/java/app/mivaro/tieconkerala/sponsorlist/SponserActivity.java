package app.mivaro.tieconkerala.sponsorlist;

import android.support.v7.app.AppCompatActivity;

/* Its content is not part of the home screen: it opens under its label. */
public class SponserActivity extends AppCompatActivity {
}
