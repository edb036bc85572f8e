package octoshape.osa2;

/**
 * Stand-in for the Octoshape SDK's ClientInfo (not served): the client's auth unique id.
 */
public class ClientInfo {
    private final String mAuthuniq;

    public ClientInfo(String authuniq) {
        mAuthuniq = authuniq;
    }

    public String getAuthuniq() {
        return mAuthuniq;
    }
}
