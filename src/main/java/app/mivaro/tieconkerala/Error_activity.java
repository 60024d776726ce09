package app.mivaro.tieconkerala;

import android.support.v7.app.AppCompatActivity;

/* Its content is not part of the home screen: it opens under its label. */
public class Error_activity extends AppCompatActivity {
}
