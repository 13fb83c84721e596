package api;

/**
 * Stand-in for a Play services API client (see api.internal).
 */
public class ApiClient<O> {
}
