package common;

/**
 * Stand-in for Play services' connection result (a code).
 */
public class ConnectionStatus {
    public final int code;

    public ConnectionStatus(int code) {
        this.code = code;
    }
}
