/*
 * The four fragment lifecycle events that the fragments forward.
 */
package lifecycle;

public interface LifecycleListener {
    void onStart();
    void onDestroy();
    void onDestroyView();
    void onStop();
}
