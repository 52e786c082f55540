package max;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Handles the reply to a token request: the body is the remember-me token as plain text.
 */
public final class GetTokenCallback extends ResponseCallback {
    public String token;

    public GetTokenCallback(CommPortalConnection connection, String sessionId) {
        super(connection, sessionId);
    }

    @Override
    public void handleResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        token = body == null ? null : body.string().trim();
    }
}
