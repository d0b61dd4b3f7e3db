/*
 * Exercises three gRPC stub helpers without a network: a header-attaching client interceptor, a
 * server-streaming handler whose method supplies no behaviour, and the helper for unimplemented
 * unary calls. Hand-written Channel, ClientCall, ServerCall and StreamObserver implementations
 * only record what reaches them: start headers, close statuses or observer events. Each test then
 * asserts on those lists. All three tests share the unary descriptor ADD and its string
 * marshaller.
 */
package io.grpc.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptors;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.ServerCall;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StubHelpersTest {

    /**
     * LANG is attached by the interceptor and TOKEN is set on each call, so a merged header set
     * shows both.
     */
    private static final Metadata.Key<String> LANG = Metadata.Key.of("lang", Metadata.ASCII_STRING_MARSHALLER);
    private static final Metadata.Key<String> TOKEN = Metadata.Key.of("token", Metadata.ASCII_STRING_MARSHALLER);

    /**
     * Turns a string into a request stream; parse returns null, and no test here checks a parsed
     * response.
     */
    private static final MethodDescriptor.Marshaller<String> TEXT = new MethodDescriptor.Marshaller<String>() {
        @Override
        public InputStream stream(String value) {
            return new ByteArrayInputStream(value.getBytes());
        }

        @Override
        public String parse(InputStream stream) {
            return null;
        }
    };

    /**
     * A unary method named shop.Cart/Add, whose full name reappears in the unimplemented status
     * description.
     */
    private static final MethodDescriptor<String, String> ADD = MethodDescriptor.<String, String>newBuilder()
            .setType(MethodDescriptor.MethodType.UNARY).setFullMethodName("shop.Cart/Add")
            .setRequestMarshaller(TEXT).setResponseMarshaller(TEXT).build();

    /** F10: every call started through the intercepted channel carries the extra headers and its own. */
    @Test
    public void interceptorMergesHeadersIntoEveryCall() {
        final List<Metadata> started = new ArrayList<>();
        // The base channel records the headers each call is started with, which shows what the
        // interceptor passed down.
        Channel channel = new Channel() {
            @Override
            public <Q, R> ClientCall<Q, R> newCall(MethodDescriptor<Q, R> method, CallOptions options) {
                return new ClientCall<Q, R>() {
                    @Override public void start(Listener<R> listener, Metadata headers) { started.add(headers); }
                    @Override public void request(int count) { }
                    @Override public void cancel(String message, Throwable cause) { }
                    @Override public void halfClose() { }
                    @Override public void sendMessage(Q message) { }
                };
            }

            // Channel requires an authority; its value plays no part in the checks.
            @Override
            public String authority() {
                return "shop";
            }
        };
        Metadata extra = new Metadata();
        extra.put(LANG, "fa");
        // Each newCall on the intercepted channel passes through the interceptor before reaching
        // the recording channel.
        Channel intercepted = ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(extra));
        // Two calls with different tokens show that the extra header is merged into every call,
        // not just the first, and leaves each call's own header in place.
        for (String token : new String[] {"t1", "t2"}) {
            Metadata headers = new Metadata();
            headers.put(TOKEN, token);
            intercepted.newCall(ADD, CallOptions.DEFAULT).start(new ClientCall.Listener<String>() {}, headers);
        }
        assertEquals(2, started.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("fa", started.get(i).get(LANG));
            // Call i carries token t(i+1), so t1 for the first call and t2 for the second.
            assertEquals("t" + (i + 1), started.get(i).get(TOKEN));
        }
        // A null header set is refused when the interceptor is built.
        assertThrows(NullPointerException.class, () -> MetadataUtils.newAttachHeadersInterceptor(null));
    }

    /** F11: the handler refuses every call as UNIMPLEMENTED. */
    @Test
    public void handlerClosesCallUnimplemented() {
        final List<Status> closed = new ArrayList<>();
        // Records each status the call is closed with; its other methods do nothing.
        ServerCall<String, String> call = new ServerCall<String, String>() {
            @Override public void request(int count) { }
            @Override public void sendHeaders(Metadata headers) { }
            @Override public void sendMessage(String message) { }
            @Override public void close(Status status, Metadata trailers) { closed.add(status); }
            @Override public boolean isCancelled() { return false; }
            @Override public MethodDescriptor<String, String> getMethodDescriptor() { return ADD; }
        };
        // The anonymous method overrides nothing, so the interface must supply a default invoke,
        // and starting the call with it closes the call.
        ServerCalls.asyncServerStreamingCall(new ServerCalls.ServerStreamingMethod<String, String>() { }).startCall(call, new Metadata());
        // Exactly one close means the call is refused once, with no second close.
        assertEquals(1, closed.size());
        assertEquals(Status.Code.UNIMPLEMENTED, closed.get(0).getCode());
    }

    /** F11, F12: the observer gets only onError, UNIMPLEMENTED with the method's full name. */
    @Test
    public void unimplementedCallReportsToObserver() {
        final List<Object> events = new ArrayList<>();
        // The helper reports straight to the observer passed in, with no call or channel involved.
        ServerCalls.asyncUnimplementedUnaryCall(ADD, new StreamObserver<String>() {
            @Override public void onError(Throwable throwable) { events.add(throwable); }
            @Override public void onCompleted() { events.add("completed"); }
            @Override public void onNext(String value) { events.add(value); }
        });
        // Only one event arrives: neither onNext nor onCompleted follows the error.
        assertEquals(1, events.size());
        Status status = ((StatusRuntimeException) events.get(0)).getStatus();
        assertEquals(Status.Code.UNIMPLEMENTED, status.getCode());
        // The description is built from the method's full name, here shop.Cart/Add.
        assertEquals("Method shop.Cart/Add is unimplemented", status.getDescription());
    }
}
