package io.grpc.stub;

/**
 * Three callbacks: onError receives a Throwable, onNext receives a value of type V, and onCompleted
 * takes no argument.
 */
public interface StreamObserver<V> {
    void onError(Throwable throwable);

    void onCompleted();

    void onNext(V value);
}
