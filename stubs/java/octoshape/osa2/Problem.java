package octoshape.osa2;

import java.util.Arrays;

/**
 * Stand-in for the Octoshape SDK's Problem (not served): an error code, a message and problem ids.
 */
public class Problem {
    private final int mErrorCode;
    private final String mMessage;
    private final String[] mIds;

    public Problem(int errorCode, String message, String... ids) {
        mErrorCode = errorCode;
        mMessage = message;
        mIds = ids;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean hasProblemId(String id) {
        return Arrays.asList(mIds).contains(id);
    }

    @Override
    public String toString() {
        return "Problem " + mErrorCode + " " + Arrays.toString(mIds);
    }
}
