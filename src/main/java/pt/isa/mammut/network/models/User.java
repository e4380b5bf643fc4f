package pt.isa.mammut.network.models;

/**
 * User as the API sends it for the logged-in account.
 */
public class User {
    private int id;
    private String username;
    private String email;
    private String name;

    public User(int id, String username, String email, String name) {
        this.id = id;
        this.username = username;
        this.email = email;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
