package io.grpc.stub;

import com.google.common.base.Preconditions;

import d2.a1_2;
import d2.f1_2;
import d2.r0_2;

public final class j_2 {

    public interface a_2<ReqT, RespT> extends c_2<ReqT, RespT> {
    }

    public interface b_2<ReqT, RespT> extends c_2<ReqT, RespT> {
    }

    private interface c_2<ReqT, RespT> {
    }

    /**
     * Only b_2 handlers are accepted publicly. b takes the private common supertype c_2, so both
     * handler kinds could share one path.
     */
    public static <ReqT, RespT> a1_2<ReqT, RespT> a(b_2<ReqT, RespT> handler) {
        return b(handler);
    }

    private static <ReqT, RespT> a1_2<ReqT, RespT> b(c_2<ReqT, RespT> handler) {
        return new d_2<>(handler);
    }

    private static final class d_2<ReqT, RespT> implements a1_2<ReqT, RespT> {
        d_2(c_2<ReqT, RespT> handler) {
        }
    }

    public static void c(r0_2<?, ?> methodDescriptor, k_2<?> responseObserver) {
        // Both arguments are checked first, so a null fails with a message naming the argument
        // instead of failing later inside the format call.
        Preconditions.checkNotNull(methodDescriptor, "methodDescriptor");
        Preconditions.checkNotNull(responseObserver, "responseObserver");
        // The error goes to the observer's a and is not thrown; b and c are not called.
        responseObserver.a(f1_2.m.r(String.format("Method %s is unimplemented", methodDescriptor.c())).d());
    }
}
