package api;

/**
 * Stand-in for a Play services API definition and its client type (see api.internal).
 */
public class ApiDefinition {
    public interface Client {
    }
}
