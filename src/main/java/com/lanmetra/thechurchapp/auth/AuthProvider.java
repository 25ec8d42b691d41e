package com.lanmetra.thechurchapp.auth;

/**
 * The credentials of one sign-in provider.
 */
public class AuthProvider {
    /**
     * Null when signed out or after invalidate; Handler sends it as a Bearer token.
     */
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Forgets the credentials, so that they are asked for again. */
    public void invalidate() {
        accessToken = null;
    }
}
