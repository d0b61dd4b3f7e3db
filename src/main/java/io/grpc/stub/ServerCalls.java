package io.grpc.stub;

import com.google.common.base.Preconditions;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.Status;

public final class ServerCalls {

    public interface UnaryMethod<ReqT, RespT> extends UnaryRequestMethod<ReqT, RespT> {
    }

    public interface ServerStreamingMethod<ReqT, RespT> extends UnaryRequestMethod<ReqT, RespT> {
    }

    private interface UnaryRequestMethod<ReqT, RespT> {
    }

    /**
     * Only ServerStreamingMethod handlers are accepted publicly. asyncUnaryRequestCall takes the
     * private common supertype UnaryRequestMethod, so both handler kinds could share one path.
     */
    public static <ReqT, RespT> ServerCallHandler<ReqT, RespT> asyncServerStreamingCall(ServerStreamingMethod<ReqT, RespT> handler) {
        return asyncUnaryRequestCall(handler);
    }

    private static <ReqT, RespT> ServerCallHandler<ReqT, RespT> asyncUnaryRequestCall(UnaryRequestMethod<ReqT, RespT> handler) {
        return new UnaryServerCallHandler<>(handler);
    }

    private static final class UnaryServerCallHandler<ReqT, RespT> implements ServerCallHandler<ReqT, RespT> {
        UnaryServerCallHandler(UnaryRequestMethod<ReqT, RespT> handler) {
        }

        /** The handler types carry no method, so the call can only be refused. */
        @Override
        public ServerCall.Listener<ReqT> startCall(ServerCall<ReqT, RespT> call, Metadata headers) {
            call.close(Status.UNIMPLEMENTED, new Metadata());
            return new ServerCall.Listener<ReqT>() {};
        }
    }

    public static void asyncUnimplementedUnaryCall(MethodDescriptor<?, ?> methodDescriptor, StreamObserver<?> responseObserver) {
        // Both arguments are checked first, so a null fails with a message naming the argument
        // instead of failing later inside the format call.
        Preconditions.checkNotNull(methodDescriptor, "methodDescriptor");
        Preconditions.checkNotNull(responseObserver, "responseObserver");
        // The error goes to the observer's onError and is not thrown; onCompleted and onNext are not
        // called.
        responseObserver.onError(Status.UNIMPLEMENTED.withDescription(String.format("Method %s is unimplemented", methodDescriptor.getFullMethodName())).asRuntimeException());
    }
}
