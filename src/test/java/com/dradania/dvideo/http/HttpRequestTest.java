/*
 * Checks what HttpHelper sends by letting each call reach a one-shot loopback server. received
 * hands the sender that server's url, reads one request up to the blank line plus as many body
 * bytes as Content-Length names, answers 200 with an empty body and returns the raw request. The
 * test matches that text against exact request lines, headers and bodies.
 */
package com.dradania.dvideo.http;

import com.dradania.dvideo.AppTestBase;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What a server receives from HttpRequest: a GET's query and a POST's form body. */
public class HttpRequestTest extends AppTestBase {

    /**
     * Results are dropped because the test reads only what the server got. received calls the
     * sender before accepting, so a send must return without waiting for the reply.
     */
    private static final HttpCallbacks IGNORED = new HttpCallbacks.StringCallback() {
        @Override
        public void onResponse(String response) {
        }

        @Override
        public void onFailure(Call call, Exception e) {
        }
    };

    @Test
    public void getPutsParamsInTheQueryAndPostInAFormBody() throws Exception {
        // Insertion order keeps username before data in the expected strings.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("username", "ann+cams@mail.example");
        params.put("data", "ann|+ 1 hour&x=y");

        // Values are encoded, so a '+', '&' or '=' reaches the server as it was; a query already in
        // the url is kept.
        String get = received(url -> HttpHelper.get(url + "?v=2", params, IGNORED));
        // Besides '+', '&' and '=', '@' becomes %40, '|' becomes %7C and a space becomes %20
        // rather than '+'.
        assertTrue(get, get.startsWith("GET /api/x?v=2&username=ann%2Bcams%40mail.example&data=ann%7C%2B%201%20hour%26x%3Dy HTTP/1.1\r\n"));
        // With no Content-Length, received stops reading at the blank line.
        assertFalse(get, get.toLowerCase().contains("content-length"));

        // With no params, no '?' is added to the url.
        String empty = received(url -> HttpHelper.get(url, Collections.emptyMap(), IGNORED));
        assertTrue(empty, empty.startsWith("GET /api/x HTTP/1.1\r\n"));

        String post = received(url -> HttpHelper.post(url, params, IGNORED));
        assertTrue(post, post.startsWith("POST /api/x HTTP/1.1\r\n"));
        assertTrue(post, post.contains("Content-Type: application/x-www-form-urlencoded\r\n"));
        assertTrue(post, post.endsWith("\r\n\r\nusername=ann%2Bcams%40mail.example&data=ann%7C%2B%201%20hour%26x%3Dy"));
    }

    /** Hands a one-shot local server's url to the sender and returns the request it receives. */
    private static String received(Consumer<String> send) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            send.accept("http://127.0.0.1:" + server.getLocalPort() + "/api/x");
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                int length = -1;
                while (length < 0 || request.size() < length) {
                    request.write(in.read());
                    // ISO-8859-1 maps each byte to one char, so string indexes match byte counts
                    // and can be compared with request.size().
                    String text = request.toString(ISO_8859_1);
                    int end = text.indexOf("\r\n\r\n");
                    if (length < 0 && end >= 0) {
                        int at = text.toLowerCase().indexOf("content-length: ");
                        // The expected size is the header block plus the body. For example, a
                        // blank line at index 150 and Content-Length: 40 give 150 + 4 + 40 = 194
                        // bytes. at + 16 skips the header name, colon and space.
                        length = end + 4 + (at < 0 ? 0 : Integer.parseInt(text.substring(at + 16, text.indexOf("\r\n", at))));
                    }
                }
                // The zero length and Connection: close let the client finish its call.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(ISO_8859_1));
                return request.toString(ISO_8859_1);
            }
        }
    }
}
