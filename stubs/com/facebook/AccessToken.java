// Stand-in for the Facebook SDK's access token: not the real SDK; names the signed-in user, held in
// memory only (LoginManager sets and clears it).
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final String userName;

    public AccessToken(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    String getUserName() {
        return userName;
    }
}
