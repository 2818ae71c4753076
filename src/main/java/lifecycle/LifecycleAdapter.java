/*
 * Empty defaults for three callbacks; subclasses must still implement onDestroyView.
 */
package lifecycle;

public abstract class LifecycleAdapter implements LifecycleListener {

    @Override
    public void onStart() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onStop() {}
}
