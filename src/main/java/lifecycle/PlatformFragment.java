/*
 * Framework Fragment that passes onStart, onStop, onDestroyView and onDestroy to a listener, each
 * after the superclass call.
 */
package lifecycle;

import android.app.Fragment;
import util.Logger;

public class PlatformFragment extends Fragment {

    /**
     * 把Fragment的生命周期方法转发给listener。
     */

    LifecycleListener listener;

    /**
     * Must be called before the fragment starts, because every callback calls the listener without
     * a null check and a missing listener throws NullPointerException.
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
