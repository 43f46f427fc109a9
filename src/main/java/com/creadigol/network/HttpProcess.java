package com.creadigol.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpProcess {

    /**
     * Fetches the URL and returns the body. A failed request or a status other than 2xx throws
     * IOException. The system property bustime.url (e.g. http://127.0.0.1:8080), when set,
     * replaces the scheme and host of the URL.
     */
    public static String postDataOnServer(String uri) throws IOException {
        String server = System.getProperty("bustime.url");
        if (server != null && server.length() > 0) {
            uri = server + uri.replaceFirst("^[a-z]+://[^/]+", "");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }
}
