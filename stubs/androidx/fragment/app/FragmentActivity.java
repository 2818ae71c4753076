// Stand-in for androidx.fragment.app.FragmentActivity (an AAR only): an Activity that hosts Fragments and passes its resume, stop and destroy on to them.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only fragments added by then get onResume; one committed while the activity is resumed
        // stays started, unlike in the library.
        for (Fragment fragment : fragmentManager.added) {
            fragment.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (Fragment fragment : fragmentManager.added) {
            fragment.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        for (Fragment fragment : fragmentManager.added) {
            fragment.onDestroyView();
            fragment.onDestroy();
        }
        fragmentManager.added.clear();
        super.onDestroy();
    }
}
