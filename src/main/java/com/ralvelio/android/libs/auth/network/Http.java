/*
 * Sends one request per call over HttpURLConnection, turning the body into JSON with a shared Gson
 * and returning the whole answer body as a string.
 */
package com.ralvelio.android.libs.auth.network;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * POSTs a body as JSON; an answer other than 2xx is an IOException.
 */
public class Http {

    private static final Gson gson = new Gson();

    /**
     * Blocks until the server answers, so call it off the main thread; returns the answer's text.
     */
    public static String post(String url, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds each for connect and read, and either timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(gson.toJson(body).getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Integer division maps 200 through 299 to 2, so 204 passes, while 404 gives 4 and
            // throws.
            if (status / 100 != 2) {
                throw new IOException(url + " answered " + status);
            }
            // The \A delimiter matches only at the start of input, so next returns the whole
            // stream as one token, and an empty body has no token and yields the empty string.
            Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return answer.hasNext() ? answer.next() : "";
        } finally {
            connection.disconnect();
        }
    }
}
