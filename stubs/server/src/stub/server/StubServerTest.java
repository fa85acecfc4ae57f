package stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrotix.epicentrk.tools.AESSimmetric;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's own checks: the registration check value and the signatures it verifies. */
public class StubServerTest {
    private static final String PHONE = "380671112233";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registrationChecksTheCodeAndLoginTheSignature() throws Exception {
        assertEquals("OK", post("SecretKeyRequest", "{\"TYPE\":\"reg_req_1\",\"USER_ID\":\"" + PHONE + "\"}"));
        String code = server.lastSmsCode(PHONE);
        KeyPair pair = rsa();
        // As the app sends it: Base64 with a line break every 76 characters and at the end.
        String key = Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(pair.getPublic().getEncoded()) + "\n";

        String wrong = AESSimmetric.encrypt("reg_req_2" + PHONE + key, "000000".equals(code) ? "111111" : "000000");
        assertEquals("\"Authentification\"", post("UserRegistration", registration(key, wrong)));
        String check = AESSimmetric.encrypt("reg_req_2" + PHONE + key, code);
        assertEquals("OK", json(post("UserRegistration", registration(key, check))).get("STATUS").getAsString());

        JsonObject ok = json(post("Login_coin", login(sign(pair, "reg_balance" + PHONE))));
        assertEquals(PHONE, ok.get("USER_ID").getAsString());
        assertTrue(ok.get("BALANCE").getAsInt() > 0);
        JsonObject bad = json(post("Login_coin", login(sign(rsa(), "reg_balance" + PHONE))));
        assertEquals("ERROR VERIFICATION", bad.get("USER_ID").getAsString());
    }

    private static String registration(String key, String check) {
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "reg_req_2");
        o.addProperty("USER_ID", PHONE);
        o.addProperty("NAME", "Ivan");
        o.addProperty("EMAIL", "");
        o.addProperty("PUBLIC_KEY", key);
        o.addProperty("SIGNATURE", check);
        return o.toString();
    }

    private static String login(String signature) {
        return "{\"TYPE\":\"reg_balance\",\"USER_ID\":\"" + PHONE + "\",\"SIGNATURE\":\"" + signature.replace("\n", "\\n") + "\"}";
    }

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    private static String sign(KeyPair pair, String body) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(pair.getPrivate());
        s.update(body.getBytes(StandardCharsets.UTF_8));
        return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(s.sign()) + "\n";
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
