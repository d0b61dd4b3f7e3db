package io.grpc.stub;

import com.google.common.base.Preconditions;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

public final class i_2 {
    /**
     * Returns a wrapper that merges extraHeaders into the headers of every call it wraps. A null
     * argument fails here rather than on the first call.
     */
    public static ClientInterceptor a(Metadata extraHeaders) {
        return new a_2(extraHeaders);
    }

    private static final class a_2 implements ClientInterceptor {
        private final Metadata a;

        a_2(Metadata extraHeaders) {
            // Null is rejected once, at construction, so each call can use a without checking it.
            this.a = Preconditions.checkNotNull(extraHeaders, "extraHeaders");
        }

        @Override // ClientInterceptor
        public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel channel) {
            return new a_3<>(channel.newCall(method, callOptions));
        }

        private final class a_3<ReqT, RespT> extends ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT> {
            a_3(ClientCall<ReqT, RespT> call) {
                super(call);
            }

            @Override
            public void start(ClientCall.Listener<RespT> listener, Metadata headers) {
                // The stored headers are added to the call's headers before delegating, so the
                // wrapped call's start already receives them.
                headers.merge(a_2.this.a);
                super.start(listener, headers);
            }
        }
    }
}
