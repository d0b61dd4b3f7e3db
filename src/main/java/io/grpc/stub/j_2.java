package io.grpc.stub;

import com.google.common.base.Preconditions;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.Status;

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
    public static <ReqT, RespT> ServerCallHandler<ReqT, RespT> a(b_2<ReqT, RespT> handler) {
        return b(handler);
    }

    private static <ReqT, RespT> ServerCallHandler<ReqT, RespT> b(c_2<ReqT, RespT> handler) {
        return new d_2<>(handler);
    }

    private static final class d_2<ReqT, RespT> implements ServerCallHandler<ReqT, RespT> {
        d_2(c_2<ReqT, RespT> handler) {
        }

        /** The handler types carry no method, so the call can only be refused. */
        @Override
        public ServerCall.Listener<ReqT> startCall(ServerCall<ReqT, RespT> call, Metadata headers) {
            call.close(Status.UNIMPLEMENTED, new Metadata());
            return new ServerCall.Listener<ReqT>() {};
        }
    }

    public static void c(MethodDescriptor<?, ?> methodDescriptor, k_2<?> responseObserver) {
        // Both arguments are checked first, so a null fails with a message naming the argument
        // instead of failing later inside the format call.
        Preconditions.checkNotNull(methodDescriptor, "methodDescriptor");
        Preconditions.checkNotNull(responseObserver, "responseObserver");
        // The error goes to the observer's a and is not thrown; b and c are not called.
        responseObserver.a(Status.UNIMPLEMENTED.withDescription(String.format("Method %s is unimplemented", methodDescriptor.getFullMethodName())).asRuntimeException());
    }
}
