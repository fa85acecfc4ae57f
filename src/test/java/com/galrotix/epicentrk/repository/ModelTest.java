/*
 * Drives Model's request methods end to end against a StubServer started for each test. setUp must
 * run first: it points the config-URL system property at that server, fetches the API base URL
 * through sendGetURL and hands the body to ApiModule.setUrl, so later requests reach the same
 * server. One test loads the "uk" dictionary into GreenDaoHelper and checks lookups, including
 * both fallbacks. The other registers a phone in two steps, then sends a signed card request.
 * tearDown stops the server after each test.
 */
package com.galrotix.epicentrk.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.StandInServer;
import com.galrotix.epicentrk.repository.api.ApiModule;
import com.galrotix.epicentrk.repository.data.AppDictionary;
import com.galrotix.epicentrk.repository.data.RequestFirstRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestLangPojo;
import com.galrotix.epicentrk.repository.data.RequestSecondRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestSetCardPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseAppDictionary;
import com.galrotix.epicentrk.repository.data.ResponseSetCardPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

/** Model against the stand-in backend, reached through the config URL setting as the app does. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    /**
     * The one number shared by both registration steps, the check string and the server's SMS-code
     * lookup, so all four must agree.
     */
    private static final String PHONE = "380671112233";
    private final Model model = new Model();
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started with 0 as its port argument; the real address is read back from baseUrl rather
        // than assumed.
        server = StubServer.start(0);
        System.setProperty("epicentrk.config.url", server.baseUrl());
        // The property is set before sendGetURL is called, since that call is how the config URL
        // is reached; its body then becomes the base URL for every other Model request in the
        // test.
        ApiModule.setUrl(model.sendGetURL().toBlocking().single().body());
    }

    @After
    public void tearDown() {
        StandInServer.stop(server);
    }

    /**
     * Sends a language request for "uk" with the given dictionary version and parses the raw body
     * with Gson. Version "0" yields the full dictionary, and the reply's own version is used later
     * to ask again.
     */
    private ResponseAppDictionary lang(String version) {
        return new Gson().fromJson(model.sendLangRequest(new RequestLangPojo(1, version, "uk", "req_lang", "0"))
                .toBlocking().single().body(), ResponseAppDictionary.class);
    }

    @Test
    public void dictionaryArrivesAndGivesTheTexts() {
        ResponseAppDictionary reply = lang("0");
        List<AppDictionary> words = new ArrayList<>();
        // The reply maps language codes to key/text maps, and only the "uk" map is copied into
        // AppDictionary rows.
        for (Map.Entry<String, String> word : reply.getDictionary().get("uk").entrySet()) {
            words.add(new AppDictionary(word.getKey(), word.getValue()));
        }
        GreenDaoHelper.updateAppLanguage(words);

        assertEquals("Камера", GreenDaoHelper.getLngString(context, "camera"));
        // Asking again with the version just received gives an empty dictionary, because the
        // client already holds that version.
        assertTrue(lang(reply.getVersion()).getDictionary().isEmpty());
        // Without a dictionary row: the string resource of that name, else "".
        assertEquals(context.getString(R.string.app_name), GreenDaoHelper.getLngString(context, "app_name"));
        assertEquals("", GreenDaoHelper.getLngString(context, "no_such_key"));
    }

    @Test
    public void setCardReachesTheCardEndpoint() {
        // First registration step: the plain body "OK" is expected, and the server now holds an
        // SMS code for the phone that lastSmsCode can read.
        assertEquals("OK", model.sendFirstRequest(new RequestFirstRegistrationPojo("reg_req_1", PHONE)).toBlocking().single().body());
        KeyStoreHelper keys = KeyStoreHelper.getInstance();
        // Keys are initialised and generated before the second step, because that step sends the
        // public key and a check built from the generated pair.
        keys.initialize(context, "1234");
        keys.generateKeys();
        // The check joins the request name and the phone, then encrypts its MD5 with the SMS code
        // the server issued in the first step.
        String check = keys.getEncryptedMd5string("reg_req_2" + PHONE, server.lastSmsCode(PHONE));
        model.sendUserRegistrationRequest(new RequestSecondRegistrationPojo("reg_req_2", PHONE, "Ivan", "",
                keys.getStringPublicKey(), check)).toBlocking().single();

        // The card request is built with a null last field and signed in place by
        // RequestSignatureManager.sign before sending. Status 0 in the parsed reply is the success
        // the test expects.
        RequestSetCardPojo card = new RequestSetCardPojo("reg_payment", PHONE, "2700000000014", null);
        RequestSignatureManager.sign(card);
        ResponseSetCardPojo reply = new Gson().fromJson(model.sendSetCardRequest(card).toBlocking().single().body(),
                ResponseSetCardPojo.class);
        assertEquals(0, reply.getStatus());
    }
}
