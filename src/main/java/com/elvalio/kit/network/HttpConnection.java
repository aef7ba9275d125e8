/*
 * Sends one POST per call, obtained from and executed through HttpConnectionManager, with either a
 * string body or a file, and reports the outcome to an optional listener on the calling thread.
 * The latest post and response stay in fields: cancel aborts that post, and getResponse returns
 * the response only when the status was exactly 200, after onConnectionEstablished has fired.
 * getStringFromResponse then reads that response's whole body and decodes it as UTF-8.
 */
package com.elvalio.kit.network;

import com.elvalio.kit.development.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class HttpConnection {
    final private static String TAG = "HttpConnection";

    /**
     * Both fields are overwritten by every request call and are not synchronized, so one instance
     * serves one request at a time; cancel from another thread aborts whichever post was stored
     * last.
     */
    private HttpPost post;
    private HttpResponse response;
    private HttpListener listener;

    public interface
    HttpListener
    {
        void onConnectionEstablished ();
        void onHttpError (String error);
    }

    public
    HttpConnection (HttpListener listener)
    {
        this.listener = listener;
    }

    public void cancel()
    {
        if (post != null)
        {
            post.abort();
        }
    }

    public void
    request (final String url, final Object request, final boolean stream)
    {
        // With stream true the object is cast to File, so any other type throws
        // ClassCastException; otherwise its toString() is sent, so a null request throws
        // NullPointerException.
        if(stream)
            request (url, (File)request);
        else
            request (url, request.toString());
    }

    private void
    request (final String requestUrl,final String request)
    {
        DebugLog.i (TAG, "requestUrl: " + requestUrl);
        DebugLog.i (TAG, "request: " + request.toString());


        // Clearing both first means a failure below leaves getResponse returning null, not an
        // earlier call's response.
        post = null;
        response = null;

        try
        {
            post = HttpConnectionManager.getPostRequest (requestUrl, request);

            response = HttpConnectionManager.execute (post);

            // Any status other than exactly 200, other 2xx codes included, is handled as an error.
            if (response.getStatusLine().getStatusCode() != 200)
            {
                if (listener!=null)
                {
                    // The listener hears of the error while response still holds the failed reply;
                    // it is cleared only afterwards.
                    listener.onHttpError (response.getStatusLine().getReasonPhrase());
                }

                DebugLog.e(TAG, "HTTP CODE: "+ response.getStatusLine().getStatusCode()
                        + " and reason: "
                        + response.getStatusLine().getReasonPhrase());

                // Draining the entity before dropping the response lets HttpClient release the
                // underlying connection.
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
                response = null;
            }
            else
            {
                if (listener!=null)
                {
                    // Called after response is stored, so the listener may call getResponse from
                    // inside this callback.
                    listener.onConnectionEstablished ();
                }
            }
            DebugLog.i (TAG, "finished");
        }
        catch (IllegalArgumentException e)
        {
            // Exceptions leave post set, so cancel still targets it; response stays null if
            // execute threw.
            DebugLog.e (TAG, "IllegalArgumentException: " + e);
            if (listener!=null)
            {
                listener.onHttpError (e.getMessage());
            }
        }

        catch (IOException e)
        {
            DebugLog.e (TAG, "IOException: " + e);
            if (listener!=null)
            {
                listener.onHttpError (e.getMessage());
            }
        }
    }

    private void
    request (final String requestUrl,final File request)
    {
        DebugLog.i (TAG, "requestUrl: " + requestUrl);
        DebugLog.i (TAG, "request: request is streaming through InputStreamEntity of the post request");


        post = null;
        response = null;

        try
        {
            post = HttpConnectionManager.getPostStream (requestUrl, request);

            response = HttpConnectionManager.execute (post);

            // Same status handling as the string path, but without the error log.
            if (response.getStatusLine().getStatusCode() != 200)
            {
                if (listener!=null)
                {
                    listener.onHttpError (response.getStatusLine().getReasonPhrase());
                }
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
                response = null;
            }
            else
            {
                if (listener!=null)
                {
                    listener.onConnectionEstablished ();
                }
            }
            DebugLog.i (TAG, "finished");
        }
        catch (IllegalArgumentException e)
        {
            if (listener!=null)
            {
                listener.onHttpError (e.getMessage());
            }
        }

        catch (IOException e)
        {
            if (listener!=null)
            {
                listener.onHttpError (e.getMessage());
            }
        }
    }


    public HttpResponse
    getResponse ()
    {
        return response;
    }

    public static String
    getStringFromResponse (HttpResponse response)
            throws IOException
    {
        if(response==null)
            throw new IOException("http response is null");

        String responseString = null;

        // A response without an entity throws NullPointerException here; an empty body gives an
        // empty string.
        InputStream is = response.getEntity().getContent();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int byteRead;

        // Reads one byte per call until read returns -1, holding the whole body in memory before
        // decoding.
        for (;;)
        {
            byteRead = is.read();
            if (byteRead < 0)
                break;
            bout.write(byteRead);
        }

        byte[] responseData = bout.toByteArray();
        try
        {
            responseString = new String (responseData ,"UTF-8");
        }
        catch (UnsupportedEncodingException ioe)
        {
            DebugLog.e (TAG, "UnsupportedEncodingException: " + ioe);
        }

        return responseString;
    }
}
