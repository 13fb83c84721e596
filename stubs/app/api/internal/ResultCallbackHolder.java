package api.internal;

/**
 * Stand-in for Play services' pending result callback holder.
 */
public class ResultCallbackHolder<A, R> {
}
