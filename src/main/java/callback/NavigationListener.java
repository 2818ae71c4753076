/*
 * Single-method callback that is notified with an integer status.
 */
package callback;

public interface NavigationListener {
    void onNavigate(int status);
}
