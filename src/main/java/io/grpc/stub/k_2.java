package io.grpc.stub;

/**
 * Three callbacks: a receives a Throwable, c receives a value of type V, and b takes no argument.
 */
public interface k_2<V> {
    void a(Throwable throwable);

    void b();

    void c(V value);
}
