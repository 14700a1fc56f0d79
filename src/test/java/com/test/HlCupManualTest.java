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
        final String[] received = new String[1];
        final byte[] answer = "<RESP>已收到</RESP>".getBytes("GBK");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gzdsf/ProcessServlet", exchange -> {
            received[0] = new String(exchange.getRequestBody().readAllBytes(), "GBK");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("hlcup.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/gzdsf/ProcessServlet");
            System.setProperty("hlcup.pfx", "src/test/resources/signer.p12");
            System.setProperty("hlcup.pfx.password", "secret");
            System.setProperty("hlcup.cer", "src/test/resources/signer.cer");

            String response = new HlCupManual().TestPayReq("<REQ><NAME>张三</NAME><SIGNED_MSG></SIGNED_MSG></REQ>");

            assertEquals("<RESP>已收到</RESP>", response);
            String signed = received[0].replaceAll(".*<SIGNED_MSG>(.*)</SIGNED_MSG>.*", "$1");
            assertTrue(new Crypt("gbk").verify("<REQ><NAME>张三</NAME></REQ>", signed, "src/test/resources/signer.cer"));
        } finally {
            server.stop(0);
        }
    }
}
