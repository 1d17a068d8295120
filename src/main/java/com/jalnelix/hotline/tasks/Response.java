package com.jalnelix.hotline.tasks;

/**
 * Outcome of a background task: either a result or the exception that stopped it.
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T result);

        void onErrorResponse(Exception exception);
    }

    public final T result;
    public final Exception error;

    private Response(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(Exception error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
