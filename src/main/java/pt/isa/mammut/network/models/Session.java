package pt.isa.mammut.network.models;

/**
 * Session the API opens on login; the token goes in the Authorization header of later requests.
 */
public class Session {
    private String token;
    private long expiry;
    private String refreshToken;

    public Session(String token, long expiry, String refreshToken) {
        this.token = token;
        this.expiry = expiry;
        this.refreshToken = refreshToken;
    }

    public String getToken() {
        return token;
    }
}
