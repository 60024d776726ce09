package app.mivaro.tieconkerala.barscan;

import android.support.v7.app.AppCompatActivity;

/* Its content is not part of the home screen: it opens under its label. */
public class CaptureActivity extends AppCompatActivity {
}
