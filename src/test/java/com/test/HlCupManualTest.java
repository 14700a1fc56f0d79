/*
 * Runs HlCupManual against an in-process HTTP server on a free loopback port, which it finds
 * through hlcup.* system properties. The server records the GBK request body and replies with
 * whatever answer[0] holds, so each call can try a different reply. A properly signed answer comes
 * back unchanged, while an unsigned or altered one yields an empty string.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tellevik.security.crypt.Crypt;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class HlCupManualTest {

    @Test
    public void sendsSignedRequestAndReturnsAnswer() throws Exception {
        // One-element arrays let the handler lambda share values with the test thread.
        final String[] received = new String[1];
        final String[] answer = new String[1];
        // Port 0 lets the system pick a free port, which is read back when hlcup.url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gzdsf/ProcessServlet", exchange -> {
            received[0] = new String(exchange.getRequestBody().readAllBytes(), "GBK");
            byte[] body = answer[0].getBytes("GBK");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("hlcup.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/gzdsf/ProcessServlet");
            System.setProperty("hlcup.pfx", "src/test/resources/signer.p12");
            System.setProperty("hlcup.pfx.password", "secret");
            System.setProperty("hlcup.cer", "src/test/resources/signer.cer");

            Crypt crypt = new Crypt("gbk");
            String signature = "<SIGNED_MSG>" + crypt.sign("<RESP>已收到</RESP>", "src/test/resources/signer.p12", "secret") + "</SIGNED_MSG>";
            answer[0] = "<RESP>已收到" + signature + "</RESP>";
            String response = new HlCupManual().TestPayReq("<REQ><NAME>张三</NAME><SIGNED_MSG></SIGNED_MSG></REQ>");

            assertEquals(answer[0], response);
            // The request's signature covers the message with the empty SIGNED_MSG element
            // removed, as the verify call below shows.
            String signed = received[0].replaceAll(".*<SIGNED_MSG>(.*)</SIGNED_MSG>.*", "$1");
            assertTrue(crypt.verify("<REQ><NAME>张三</NAME></REQ>", signed, "src/test/resources/signer.cer"));

            answer[0] = "<RESP>已收到</RESP>";
            assertEquals("", new HlCupManual().TestPayReq("<REQ><SIGNED_MSG></SIGNED_MSG></REQ>"));
            // The answer keeps the valid signature but has changed body text, so the check must
            // fail and the call must return an empty result.
            answer[0] = "<RESP>已改动" + signature + "</RESP>";
            assertEquals("", new HlCupManual().TestPayReq("<REQ><SIGNED_MSG></SIGNED_MSG></REQ>"));
        } finally {
            server.stop(0);
        }
    }
}
