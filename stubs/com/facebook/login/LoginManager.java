// Stand-in for the Facebook SDK's login: not the real SDK; signs in at once as the user named by the
// system properties facebook.user.id and facebook.user.name (defaults "1" and "Player").
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken(System.getProperty("facebook.user.id", "1"),
                System.getProperty("facebook.user.name", "Player")));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
