package octoshape.osa2.listeners;

/**
 * Stand-in for the Octoshape SDK's OctoshapeSystemListener (not served).
 */
public interface OctoshapeSystemListener {
    void onConnect(String id);
}
