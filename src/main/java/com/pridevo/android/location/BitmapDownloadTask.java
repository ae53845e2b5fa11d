/*
 * Downloads one image over HTTP and hands it to a BitmapCallback on the UI thread. The constructor
 * starts the task itself. doInBackground runs downloadBitmap off the main thread, and
 * onPostExecute passes the result to deliverBitmap. The request id travels with the bitmap so one
 * callback can tell several downloads apart.
 */
package com.pridevo.android.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.pridevo.android.network.JsonHttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapDownloadTask extends AsyncTask {

    private BitmapCallback callback = null;
    private int requestId = -1;

    /**
     * Execution starts here, so AsyncTask's rule applies: it must be called on the UI thread, and
     * each instance runs once.
     */
    public BitmapDownloadTask(int requestId, String url, BitmapCallback callback)
    {
        this.requestId = requestId;
        this.callback = callback;

        // Execute the task in an asynchronous manner
        execute(new String[]{url});
    }

    protected Bitmap downloadBitmap(String... uri) {
        String url = uri[0];
        Bitmap bm = null;
        HttpClient client = new DefaultHttpClient();
        // The URL is moved onto JsonHttpClient.baseUrl when one is set, so images come from the
        // same server as the JSON calls.
        HttpGet getRequest = new HttpGet(JsonHttpClient.rebase(url));

        try {
            HttpResponse response = client.execute(getRequest);

            final HttpEntity entity = response.getEntity();

            // Decode Stream
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            // The whole body is buffered in memory before decoding; decodeStream gives null for
            // data it cannot decode.
            bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());

            return bm;

        } catch (ClientProtocolException cpex) {
            Log.e("LODGEAPP", cpex.getMessage(), cpex);

        } catch (IOException ioex) {
            Log.e("LODGEAPP", ioex.getMessage(), ioex);

        }

        // Reached after a logged protocol or I/O error; the callback still fires, with null.
        return null;
    }

    protected void deliverBitmap(Bitmap result)
    {
        if (callback != null)
            callback.onBitmapLoaded(requestId, result);
    }

    @Override
    protected Object doInBackground(Object[] uri) {
        return downloadBitmap((String[]) uri);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBitmap ((Bitmap) result);
    }
}
