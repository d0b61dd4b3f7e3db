/*
 * Sends requests to the web service and reports each result to BaseActivity.handleResponse, tagged
 * with a request id built from the current time. requestWithProgress, requestSilently and
 * sendRequest post form fields through a Volley StringRequest, unzipping application/zip
 * responses, on a queue created per request. uploadFiles starts a worker thread that writes a
 * hand-built multipart/form-data body over HttpURLConnection, streaming each file from disk, and
 * posts the outcome back through a Handler made on the calling thread. Both paths return the id at
 * once, or null when offline, so callers match later responses by that id.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.CoreClasses.WebServiceCore;
import ir.torravel.prestashop.G;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class WebServiceClient {

    /**
     * Runs on the worker thread started by uploadFiles; both success and any exception are
     * delivered via handler.post, so handleResponse runs on the handler's thread rather than this
     * one.
     */
    private static void uploadMultipart(final android.os.Handler handler, final String requestId
            , final BaseActivity activity, final String webServiceName
            , final HashMap<String, String> data
            , final HashMap<String, String> uploads) {
        try {
            // these are the strings we need
            final String boundary = "---------------------------" + requestId;
            final String crlf = "\r\n";

            byte[] delimiterBytes;

            String fieldTemplate;

            // Each part opens with CRLF, two dashes, the boundary and CRLF; the closing delimiter
            // instead ends with two extra dashes. Both are ASCII bytes as multipart syntax
            // requires.
            delimiterBytes = (crlf + "--" + boundary + crlf).getBytes("US-ASCII");
            final byte[] closingDelimiterBytes = (crlf + "--" + boundary + "--").getBytes("US-ASCII");
            fieldTemplate = crlf + "--" + boundary + crlf;
            // The field template already starts with the opening delimiter, so form fields need no
            // separate delimiter write, unlike attachments; the two %s slots take the field name
            // and then the value after the blank line.
            fieldTemplate += "Content-Disposition: form-data; name=\"%s\";" + crlf + crlf + "%s";

            // init connection and its properties
            String urlString = WebServiceCore.getWebServiceUrl();
            URL server = new URL(urlString);

            final HttpURLConnection connection;
            // HttpsURLConnection is a subclass of HttpURLConnection, so both branches produce the
            // same usable connection type.
            if (server.getProtocol().equals("https"))
                connection = (HttpsURLConnection) server.openConnection();
            else
                connection = (HttpURLConnection) server.openConnection();

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");

            // The boundary in this header is what the server uses to split the body into parts.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Only the connect timeout is set here; reading the response uses the connection's
            // default.
            connection.setConnectTimeout(10000);

            // create request fields
            final HashMap<String, String> requestFields;
            // Built with the last flag false, whereas the Volley path in sendRequest passes true.
            requestFields = WebServiceCore.createRequestFields(webServiceName, data, false);

            // create data stream
            final DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            // loop through form fields
            if (requestFields != null) {
                for (Map.Entry<String, String> field : requestFields.entrySet()) {
                    // Each field is formatted with a fixed locale and written as UTF-8 bytes in a
                    // single write.
                    byte[] curDataBytes = String.format(Locale.UK, fieldTemplate, field.getKey(), field.getValue()).getBytes("UTF-8");
                    request.write(curDataBytes, 0, curDataBytes.length);
                }
            }

            if (uploads != null) {
                for (Map.Entry<String, String> upload : uploads.entrySet()) {
                    final String curAttachmentName = upload.getKey();
                    final String curAttachmentPath = upload.getValue();

                    // write the delimiter that opens the attachment part
                    request.write(delimiterBytes, 0, delimiterBytes.length);

                    // The filename attribute carries the path exactly as given in the uploads map.
                    byte[] curAttachmentMetaDataBytes = String.format(Locale.UK,
                            "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"" + crlf + "Content-Type: application/octet-stream" + crlf
                                    + crlf, curAttachmentName, curAttachmentPath
                    ).getBytes("UTF-8");
                    request.write(curAttachmentMetaDataBytes, 0, curAttachmentMetaDataBytes.length);

                    // write data of attachment
                    final File sourceFile = new File(curAttachmentPath);
                    FileInputStream fileInputStream = new FileInputStream(sourceFile);

                    // create a buffer of maximum size
                    int bytesAvailable = fileInputStream.available();
                    int maxBufferSize = 1024 * 1024; // Send 1MB chunks

                    // Chunks are min(available, 1 MB): a 2.5 MB file is sent as 1 MB, 1 MB and 0.5
                    // MB. Once available() reaches 0 the next read asks for 0 bytes, returns 0 and
                    // ends the loop; an empty file allocates a zero-length buffer and writes
                    // nothing.
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    // write file
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        request.write(buffer, 0, bytesRead);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }

                    fileInputStream.close();
                }
            }

            // The closing delimiter ends the body once, after the last part.
            request.write(closingDelimiterBytes, 0, closingDelimiterBytes.length);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // Getting the input stream sends the request and waits for the reply; an HTTP error
            // status makes it throw, which the catch reports as a failure.
            DataInputStream input = new DataInputStream(connection.getInputStream());

            // read input response
            byte[] readBuffer = new byte[1024];
            // Copies the whole response body in 1 KB reads until read returns -1.
            for (int bytesRead; (bytesRead = input.read(readBuffer, 0, 1024)) > 0; ) {
                byteArrayOutputStream.write(readBuffer, 0, bytesRead);
            }

            // close the streams
            input.close();

            // return response
            handler.post(() -> notifySuccess(activity, requestId, webServiceName, byteArrayOutputStream));

            request.flush();
            request.close();

        } catch (Exception e) {
            // an error occurred
            handler.post(() -> notifyFailure(activity, requestId, webServiceName, e));
        }

    }

    public static boolean isOffline(final Activity activity) {
        return !isNetworkConnected(activity);
    }

    /**
     * Fifteen digits down to the millisecond, so two requests started in the same millisecond get
     * the same id.
     */
    private static String createRequestId() {
        // simply create identifier of request
        @SuppressLint("SimpleDateFormat")
        final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.UK);
        Date currentTime = new Date();
        return sdf.format(currentTime);
    }

    /**
     * Returns false when the connectivity service or the active network is missing, so isOffline
     * then reports true.
     */
    private static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return false;

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null)
            return false;

        return activeNetwork.isConnected();
    }

    /**
     * Turns the collected response bytes into a String with the platform default charset.
     */
    private static void notifySuccess(BaseActivity activity, String requestId, String webServiceName, ByteArrayOutputStream byteArrayOutputStream) {
        activity.handleResponse(true, requestId, webServiceName, byteArrayOutputStream.toString());
    }

    /**
     * The exception message is passed as the response text and may be null.
     */
    private static void notifyFailure(BaseActivity activity, String requestId, String webServiceName, Exception e) {
        activity.handleResponse(false, requestId, webServiceName, e.getMessage());
    }

    private static void uploadInBackground(final Handler handler, final String requestId
            , final BaseActivity activity, final String webServiceName
            , final HashMap dataToSend
            , final HashMap uploads) {
        uploadMultipart(handler, requestId, activity, webServiceName, dataToSend, uploads);
    }

    private static void deliverSuccess(BaseActivity callerActivity, String requestId, String webServiceName, String response) {
        if (callerActivity != null)
            callerActivity.handleResponse(true, requestId, webServiceName, response);
    }

    /**
     * Status 500 sets G.debugMode and 503 sets G.isInitialized before reporting; any other status,
     * or an error without a network response, is only reported. The report is skipped when the
     * caller activity is null.
     */
    private static void handleVolleyError(BaseActivity callerActivity, String requestId, String webServiceName, VolleyError error) {
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 500) {
                G.debugMode = true;
            } else if (error.networkResponse.statusCode == 503) {
                G.isInitialized = true;
            }
        }
        if (callerActivity != null)
            callerActivity.handleResponse(false, requestId, webServiceName, error.getMessage());
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread. The id is returned before the upload finishes.
     */
    static String uploadFiles(final BaseActivity activity, final String webServiceName, final HashMap<String, String> data, final HashMap<String, String> uploads) {
        if (isOffline(activity)) {
            ToolsCore.displayWarning(Tr.trans("Please check your internet connection."));
            return null;
        }
        final String requestIdentifier = createRequestId();
        final android.os.Handler handler = new android.os.Handler();
        Thread uploadThread = new Thread(() -> uploadInBackground(handler, requestIdentifier, activity, webServiceName, data, uploads));
        uploadThread.start();
        return requestIdentifier;
    }

    public static String requestWithProgress(final BaseActivity activity, final String webServiceName, final HashMap<String, String> data) {
        return sendRequest(activity, webServiceName, WebServiceCore.getWebServiceUrl(), data, true);
    }

    public static String requestSilently(final BaseActivity activity, final String webServiceName, final HashMap<String, String> data) {
        return sendRequest(activity, webServiceName, WebServiceCore.getWebServiceUrl(), data, false);
    }

    public static String sendRequest(final BaseActivity activity, final String webServiceName
            , final String webServiceUrl
            , final HashMap<String, String> data
            , final boolean showProgressBar) {
        // With a null activity the offline check and wait dialog are skipped, and the queue below
        // falls back to G.getContext().
        if (activity != null && isOffline(activity)) {
            ToolsCore.displayWarning(Tr.trans("Please check your internet connection."));
            return null;
        }

        if (activity != null && showProgressBar)
            activity.showWaitDialog();

        final String requestIdentifier = createRequestId();
        Request<String> request = new StringRequest(Request.Method.POST, webServiceUrl,
                response -> deliverSuccess(activity, requestIdentifier, webServiceName, response)
                , error -> handleVolleyError(activity, requestIdentifier, webServiceName, error)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the body; for get_domain the "passwd" field is
                // removed before sending.
                HashMap<String, String> requestFields = WebServiceCore.createRequestFields(webServiceName, data, true);

                // remove password for get_domain.
                if (webServiceName.equals("get_domain")) {
                    requestFields.remove("passwd");
                }

                return requestFields;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String contentType = response.headers.get("content-type");
                // Zip responses are unpacked into a String; every other content type goes through
                // the normal StringRequest parsing.
                if (contentType != null && contentType.equals("application/zip")) {
                    String uncompressedData = ZipUtils.unzipToString(response.data);
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    return Response.success(uncompressedData, cacheEntry);
                }
                return super.parseNetworkResponse(response);
            }
        };
        // 10 s timeout, one retry and backoff multiplier 1.0, so there are at most two attempts of
        // about 10 s each.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        request.setShouldCache(false);
        // A new request queue is created for every request and stopped once that request is done.
        RequestQueue queue = Volley.newRequestQueue(activity != null ? activity : G.getContext());
        // The listener fires when this request ends in either success or error, and stopping the
        // queue then ends its threads.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
        // The id is returned before any response, and the same id is later passed to
        // handleResponse.
        return requestIdentifier;
    }

}
