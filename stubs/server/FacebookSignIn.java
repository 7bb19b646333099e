/*
 * Stand-in for Facebook sign-in, which can't run here: it opens the SDK's active Session with a
 * token, as a finished sign-in would, so that the app's own code runs behind it.
 */
package server;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;
import java.util.Date;

public final class FacebookSignIn {

    public static Session signIn(Context context, String token) {
        AccessToken accessToken = AccessToken.createFromExistingAccessToken(token, new Date(System.currentTimeMillis() + 3600000L),
                new Date(), AccessTokenSource.TEST_USER, Arrays.asList("user_friends", "friends_location"));
        return Session.openActiveSessionWithAccessToken(context, accessToken, null);
    }
}
