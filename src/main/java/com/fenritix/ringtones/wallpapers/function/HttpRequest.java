/*
 * Sends blocking requests through HttpURLConnection and returns the status and the UTF-8 body. GET
 * puts the form-encoded parameters in the URL query, and POST sends them as a form body. Both go
 * through request, which applies the timeout to connecting and reading. request also turns any I/O
 * failure, or a status of 400 or more, into an unchecked RuntimeException.
 */
package com.fenritix.ringtones.wallpapers.function;

import com.fenritix.ringtones.wallpapers.classes.str_http_response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET and POST requests with a parameter map. A request that fails, or that the server answers
 * with an error status, throws, so each caller's catch takes its error path.
 */
public class HttpRequest {

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    public static str_http_response GET(String url, Map<String, String> params) {
        String query = encode(params);
        if (!query.isEmpty()) {
            // An existing query is extended with & instead of a second ?; for example "a?x=1" with
            // {y: 2} becomes "a?x=1&y=2". An empty map leaves the URL unchanged.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return request(url, "GET", null);
    }

    public static str_http_response POST(String url, Map<String, String> params) {
        return request(url, "POST", encode(params));
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs follow the map's iteration order, and keys and values are URL-encoded; a
                // null value becomes empty, so {q: "hip hop", p: null} gives "q=hip+hop&p=".
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch does not run in practice.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static str_http_response request(String url, String method, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Error statuses never reach the body read; the exception message names both the code
            // and the URL.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return new str_http_response(code, buffer.toString("UTF-8"));
        } catch (IOException e) {
            // Wrapping the exception keeps GET and POST free of checked exceptions.
            throw new RuntimeException(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
