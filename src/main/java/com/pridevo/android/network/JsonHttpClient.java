/*
 * Performs JSON requests over HttpURLConnection, sharing a cookie store and an optional base-URL
 * override with other HTTP code. requestJson rebases the URL, sends the stored cookies, saves new
 * ones and parses the body only on HTTP 200. Every failure path returns null after logging.
 */
package com.pridevo.android.network;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {
    public static String baseUrl = null;

    /**
     * With baseUrl set, the address is moved onto it with the same path and query; unset, it stands.
     */
    public static String rebase(String url) {
        // A URL with no scheme, such as a bare path, does not match and is returned as is.
        return baseUrl == null ? url : url.replaceFirst("^\\w+://[^/?#]+", baseUrl);
    }

    private static String readText(InputStream stream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream( 1024 );
        copyStream( stream, bos );
        return bos.toString();
    }

    public static JSONObject requestJson(String url, boolean cookie,
            String method, Context ctx) {

        CookieSyncManager.createInstance(ctx);

        try {

            HttpURLConnection connection = (HttpURLConnection) new URL(rebase(url)).openConnection();

            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");

            CookieManager cookieManager = CookieManager.getInstance();
            String currentCookie = cookieManager.getCookie(connection.getURL().toString());
            if (currentCookie != null)
                connection.setRequestProperty("Cookie", currentCookie);

            connection.connect();

            // Each Set-Cookie value is stored for the same URL, so the next request sends it back.
            List<String> setCookie = connection.getHeaderFields().get("Set-Cookie");
            if ( setCookie != null )
            {
                for ( String cookieEntry : setCookie )
                    CookieManager.getInstance().setCookie( connection.getURL().toString(), cookieEntry );
            }

            // Any status other than 200 falls through to return null without reading the body.
            if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK )
            {
                String result = readText( connection.getInputStream() );

                connection.disconnect();

                return new JSONObject( result );
            }

        } catch (IOException e) {
            Log.e( "LODGEAPP", e.getMessage(), e );

        } catch (JSONException e) {
            Log.e( "LODGEAPP", e.getMessage(), e );

        }

        return null;
    }

    private static void copyStream( InputStream is, OutputStream os ) throws IOException
    {
        byte[] buffer = new byte[1024];
        int count = 0;

        // count starts at 0 so the loop runs at least once; read returns -1 at end of stream,
        // which ends the loop without a write.
        while ( count != -1 )
        {
            count = is.read( buffer, 0, buffer.length );

            if ( count != -1 )
                os.write( buffer, 0, count );
        }

        is.close();
        os.close();
    }
}
