package tasks;

/**
 * Stand-in for Play services' task completion source: holds the failure a call reports.
 */
public class TaskCompletion<T> {
    public Exception exception;

    public void setException(Exception e) {
        exception = e;
    }
}
