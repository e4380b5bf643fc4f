/*
 * Holds the sign-in name and the password sent as the session request body; only the name can be
 * read back.
 */
package pt.isa.mammut.network.models;

/**
 * Body of the session request.
 */
public class Login {
    private String login;
    private String password;

    public Login(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }
}
