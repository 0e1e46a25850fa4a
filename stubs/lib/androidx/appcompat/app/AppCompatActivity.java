package androidx.appcompat.app;

// Stand-in for androidx.appcompat:appcompat's AppCompatActivity, whose AAR is not to be had here.
// Its only user is AppAuth 0.11.1's AuthorizationManagementActivity (the screen that hands the
// sign-in request to the browser), which extends it and calls only the activity lifecycle members
// (the constructor, onCreate, onResume, onNewIntent, onSaveInstanceState); android.app.Activity
// provides each of them.

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
