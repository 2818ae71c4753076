// Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat is an AAR only): a FragmentActivity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Unlike the library class, it requires no Theme.AppCompat theme.
 */
public class AppCompatActivity extends FragmentActivity {
}
