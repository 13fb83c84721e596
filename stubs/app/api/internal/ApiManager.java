package api.internal;

/**
 * Stand-in for Play services' API manager: only its client connection type is named.
 */
class ApiManager {
    static class ClientConnection<O> {
    }
}
