package events;

/**
 * EventBus event asking the profile screen to act on a saved account: 0 request its token, 1 sync
 * and wipe local data, 2 sign out.
 */
public class AccountToggleEvent {

    private final int type;
    private final String email;
    private final String username;
    private final String mobile;

    public AccountToggleEvent(int type, String email, String username, String mobile) {
        this.type = type;
        this.email = email;
        this.username = username;
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }
}
