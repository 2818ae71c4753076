/*
 * AndroidX Fragment that forwards the same four lifecycle callbacks to a listener, each after
 * calling super.
 */
package lifecycle;

import androidx.fragment.app.Fragment;
import util.Logger;

public class SupportFragment extends Fragment {
    LifecycleListener listener;

    /**
     * Set this before the first lifecycle event; a null listener makes the callbacks throw
     * NullPointerException.
     */
    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy: ");
        listener.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("onStart: ");
        listener.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        listener.onStop();
    }

}
