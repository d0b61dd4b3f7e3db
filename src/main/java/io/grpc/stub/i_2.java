package io.grpc.stub;

import com.google.common.base.Preconditions;

import d2.q0_2;
import d2.r0_2;
import d2.x_2;

public final class i_2 {
    /**
     * Returns a wrapper that merges extraHeaders into the headers of every call it wraps. A null
     * argument fails here rather than on the first call.
     */
    public static d2.g_2 a(q0_2 extraHeaders) {
        return new a_2(extraHeaders);
    }

    private static final class a_2 implements d2.g_2 {
        private final q0_2 a;

        a_2(q0_2 extraHeaders) {
            // Null is rejected once, at construction, so each call can use a without checking it.
            this.a = Preconditions.checkNotNull(extraHeaders, "extraHeaders");
        }

        @Override // d2.g_2
        public <ReqT, RespT> d2.f_2<ReqT, RespT> a(r0_2<ReqT, RespT> method, d2.c_2 callOptions, d2.d_2 channel) {
            return new a_3<>(channel.h(method, callOptions));
        }

        private final class a_3<ReqT, RespT> extends x_2.a_2<ReqT, RespT> {
            a_3(d2.f_2<ReqT, RespT> call) {
                super(call);
            }

            @Override
            public void e(d2.f_2.a_2<RespT> listener, q0_2 headers) {
                // The stored headers are added to the call's headers before delegating, so the
                // wrapped call's e already receives them.
                headers.k(a_2.this.a);
                super.e(listener, headers);
            }
        }
    }
}
