// Stand-in for androidx.fragment.app.FragmentTransaction (an AAR only): commit() runs each added fragment up to started and puts its view in its container.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Object[]> adds = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        adds.add(new Object[] {containerViewId, fragment});
        return this;
    }

    /**
     * Runs at once and returns 0; the library's commit is deferred to the main thread and returns
     * -1 without addToBackStack.
     */
    public int commit() {
        FragmentActivity host = manager.host;
        for (Object[] add : adds) {
            ViewGroup container = host.findViewById((Integer) add[0]);
            Fragment fragment = (Fragment) add[1];
            fragment.activity = host;
            manager.added.add(fragment);
            fragment.onCreate(null);
            View view = fragment.onCreateView(LayoutInflater.from(host), container, null);
            if (view != null) {
                container.addView(view);
            }
            fragment.onStart();
        }
        adds.clear();
        return 0;
    }
}
