package f1;

/**
 * Stand-in for the Play services task success listener (see FirebaseInstanceId).
 */
public interface SuccessListener<T> {
    void onSuccess(T result);
}
