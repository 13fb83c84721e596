package m1;

/**
 * Stand-in for Firebase's instance id result: a() is the push token.
 */
public class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
