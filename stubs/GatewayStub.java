/*
 * Stand-in for the payment gateway that com.test.HlCupManual talks to; not the real gateway.
 * It answers POSTs to /gzdsf/ProcessServlet on a loopback port: it checks the request's
 * SIGNED_MSG (hex SHA1withRSA over the GBK message without that element) against the
 * merchant's certificate, and answers with whether it held and the request carried back,
 * signed the same way with the gateway's own key.
 * Arguments: port, merchant .cer, gateway .p12, its password.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.HexFormat;

public class GatewayStub {

    private static final Charset GBK = Charset.forName("GBK");
    private static final String START = "<SIGNED_MSG>";
    private static final String END = "</SIGNED_MSG>";

    public static void main(String[] args) throws Exception {
        PublicKey merchantKey = CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream(args[1])).getPublicKey();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(args[2]), args[3].toCharArray());
        String alias = store.aliases().nextElement();
        PrivateKey gatewayKey = (PrivateKey) store.getKey(alias, args[3].toCharArray());

        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/gzdsf/ProcessServlet", exchange -> {
            try {
                answer(exchange, merchantKey, gatewayKey);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("gateway stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/gzdsf/ProcessServlet");
    }

    private static void answer(HttpExchange exchange, PublicKey merchantKey, PrivateKey gatewayKey)
            throws Exception {
        String request = new String(exchange.getRequestBody().readAllBytes(), GBK);
        System.out.println("request: " + request);
        boolean verified = false;
        String message = request;
        int start = request.indexOf(START);
        int end = request.indexOf(END);
        if (start != -1 && end > start) {
            message = request.substring(0, start) + request.substring(end + END.length());
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(merchantKey);
            verifier.update(message.getBytes(GBK));
            try {
                verified = verifier.verify(HexFormat.of().parseHex(request.substring(start + START.length(), end)));
            } catch (Exception e) {
                // not a signature: it did not hold
            }
        }

        String head = "<RESP><VERIFY>" + (verified ? "OK" : "FAILED") + "</VERIFY><REQUEST>" + message + "</REQUEST>";
        String tail = "</RESP>";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(gatewayKey);
        signer.update((head + tail).getBytes(GBK));
        String response = head + START + HexFormat.of().formatHex(signer.sign()) + END + tail;

        byte[] body = response.getBytes(GBK);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=GBK");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
