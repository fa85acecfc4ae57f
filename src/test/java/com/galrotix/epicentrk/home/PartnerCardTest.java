/*
 * Drives a partner's card through real server replies. It covers the pages the pager gets for each
 * kind of partner, free and fixed top-ups against the balance, bank cards added, edited and paid
 * with, mobile top-ups, and pages built directly from partner JSON. setUp creates LoggedIn and
 * zeroes the stored advert id. start() then opens MainActivity and waits for the five partners,
 * and open() searches one by name and returns the pager of its ViewPagerFragment. Tests that need
 * a page without the list build it with partner() and put it over android.R.id.content with
 * show(); recreate() rebuilds the activity and returns the top-up fragment restored there. Server
 * balances are compared in hundredths, starting from the 100000 the login leaves.
 */
package com.galrotix.epicentrk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.BankCard;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.barCodeFragment.BarCodeFragment;
import com.galrotix.epicentrk.view.fragment.mapViewFragment.MapFragment;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.view.fragment.replenishCardFragment.ReplenishCardFragment;
import com.galrotix.epicentrk.view.fragment.replenishMobileCardFragment.ReplenishMobileCardFragment;
import com.galrotix.epicentrk.view.fragment.viewPagerFragment.ViewPagerFragment;
import com.galrotix.epicentrk.widget.DialogAddBankCard;
import com.galrotix.epicentrk.widget.DialogSelectSum;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A partner's card opened from the list: its pages, top-ups, bank cards and map (issue 7 items 3-6, 9). */
@RunWith(RobolectricTestRunner.class)
public class PartnerCardTest {
    private LoggedIn app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new LoggedIn();
        // Zeroed before any test calls start(), so the activity begins with advert id 0 rather
        // than the login's value.
        SharedPreferencesHelper.getInstance().putIntValue("ADVERTIZEMENT_ID", 0);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Tests that change preferences do so before calling this, since the activity is created here.
     */
    private void start() throws Exception {
        controller = app.startMain();
        activity = controller.get();
        RecyclerView rows = list().getView().findViewById(R.id.rv_frag_partners);
        // Rows come from the server on another thread; exactly five are expected before any
        // search.
        LoggedIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
    }

    private PartnersListFragment list() {
        return (PartnersListFragment) activity.getSupportFragmentManager().findFragmentByTag(PartnersListFragment.class.getName());
    }

    /** Searches the partner by name and taps its row. */
    private ViewPager open(String name) throws Exception {
        ((EditText) list().getView().findViewById(R.id.et_fragment_partners_search)).setText(name);
        RecyclerView rows = list().getView().findViewById(R.id.rv_frag_partners);
        // Idling lets the search filter the rows before the first one is tapped; a search without
        // a match leaves no holder at position 0.
        LoggedIn.idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        LoggedIn.idle();
        // The tapped row replaces the list in the main container with a ViewPagerFragment holding
        // the partner's pages.
        Fragment card = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
        assertTrue(card instanceof ViewPagerFragment);
        return card.getView().findViewById(R.id.vp);
    }

    private Fragment page(ViewPager pager, int i) {
        return ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
    }

    private void back() {
        // Back from a partner's pages; the idle runs the resulting fragment change before the next
        // search.
        activity.onBackPressed();
        LoggedIn.idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        // Idling after each edit lets the work the text watchers posted run before the caller
        // checks buttons or toasts.
        LoggedIn.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A partner as the list hands it on; discrete is JSON (null for none). */
    private static ResponsePartnerPojo partner(String id, String discrete, String more) {
        // discrete and more are pasted into the JSON unquoted, so discrete comes with its own
        // quotes or as null, and more must be complete JSON members without a trailing comma;
        // partner("4", "\"1\"", "\"NOMINAL\": [100, 200]") yields PARTNER_ID "4", DISCRETE "1",
        // BALANCE "0" and NOMINAL [100, 200].
        return new Gson().fromJson("{\"PARTNER_ID\": \"" + id + "\", \"DISC_COLOR\": \"#43A047\", \"DISCRETE\": " + discrete
                + ", \"BALANCE\": \"0\", \"COUNTRY_CODE\": \"UA\", " + more + "}", ResponsePartnerPojo.class);
    }

    private View show(Fragment fragment) {
        // commitNow attaches the fragment synchronously over the activity's content; the idle then
        // runs what its views posted, so getView is ready.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        LoggedIn.idle();
        return fragment.getView();
    }

    @Test
    public void pagesFollowThePartnerKindAndTheMapShowsItsPoints() throws Exception {
        start();
        ViewPager mobile = open("Kyivstar");
        // The phone partner gets two pages: the mobile top-up and the map.
        assertEquals(2, mobile.getAdapter().getCount());
        assertTrue(page(mobile, 0) instanceof ReplenishMobileCardFragment);
        assertTrue(page(mobile, 1) instanceof MapFragment);
        back();
        ViewPager fishka = open("Fishka");
        // No loyalty card registered yet: the server sends ACTIVE 2, which opens on the card page.
        assertEquals(1, fishka.getCurrentItem());
        back();
        ViewPager bank = open("Bank");
        // The bank partner gets two pages, with the top-up that takes bank cards first.
        assertEquals(2, bank.getAdapter().getCount());
        assertTrue(page(bank, 0) instanceof ReplenishCardFragment);
        back();

        ViewPager okko = open("OKKO");
        // Three pages here; the certificate list is page 1.
        assertEquals(3, okko.getAdapter().getCount());
        assertTrue(page(okko, 1) instanceof BarCodeFragment);
        assertEquals("Поповнення", okko.getAdapter().getPageTitle(0).toString());
        okko.setCurrentItem(2);
        LoggedIn.idle();
        MapView map = page(okko, 2).getView().findViewById(R.id.map_view);
        // The markers arrive asynchronously; three overlays are awaited, and the first marker's
        // position is checked to within 1e-6.
        LoggedIn.await(() -> map.getOverlays().size() == 3);
        Marker first = (Marker) map.getOverlays().get(0);
        assertEquals(50.4501, first.getPosition().getLatitude(), 1e-6);
        assertEquals(30.5234, first.getPosition().getLongitude(), 1e-6);
    }

    @Test
    public void freeSumStaysWithinTheBalanceAndMovesIt() throws Exception {
        start();
        View page = page(open("Fishka"), 0).getView();
        View pay = page.findViewById(R.id.btn_replenish);
        // Eleven digits exceed the int range; the toast asserted here is the same text that 1001
        // gives below.
        type(page, R.id.et_replenish, "12345678901");
        assertEquals("Недостатньо балів", ShadowToast.getTextOfLatestToast());
        // The login balance of 100000 hundredths allows at most 1000 whole units: 1001 and 0 both
        // disable the button, and exactly 1000 enables it.
        type(page, R.id.et_replenish, "1001");
        assertFalse(pay.isEnabled());
        assertEquals("Недостатньо балів", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_replenish, "0");
        assertFalse(pay.isEnabled());
        type(page, R.id.et_replenish, "1000");
        assertTrue(pay.isEnabled());

        type(page, R.id.et_replenish, "50");
        // Paying 50 takes 5000 hundredths, so the server goes from 100000 to 95000; the wait also
        // needs the latest toast to contain "500".
        pay.performClick();
        LoggedIn.await(() -> app.server.balance(LoggedIn.PHONE) == 95000 && ShadowToast.getTextOfLatestToast().contains("500"));
        // The new balance is saved to preferences and shown as 95000 / 100 = "950.00" in both the
        // toolbar and the card page.
        assertEquals(95000, SharedPreferencesHelper.getInstance().getIntValue("TOTAL_BALANCE"));
        assertEquals("950.00", ((TextView) activity.findViewById(R.id.tv_total_balance_toolbar)).getText().toString());
        assertEquals("950.00", ((TextView) page.findViewById(R.id.tv_total_balance_on_card)).getText().toString());
    }

    @Test
    public void fixedSumIsPickedInTheDialogAndItsCertificateOpensTheCardPage() throws Exception {
        start();
        ViewPager okko = open("OKKO");
        ReplenishCardFragment replenish = (ReplenishCardFragment) page(okko, 0);
        View page = replenish.getView();
        // ll_summ opens DialogSelectSum as the first child fragment of the top-up page.
        page.findViewById(R.id.ll_summ).performClick();
        LoggedIn.idle();
        DialogSelectSum dialog = (DialogSelectSum) replenish.getChildFragmentManager().getFragments().get(0);
        RadioGroup sums = dialog.getView().findViewById(R.id.rg_sums);
        assertEquals(3, sums.getChildCount());
        // Three sums come with id 2 preselected; check(0) picks the first, whose value 100 is put
        // into the sum field on OK.
        assertEquals(2, sums.getCheckedRadioButtonId());
        sums.check(0);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        LoggedIn.idle();
        assertEquals("100", ((EditText) page.findViewById(R.id.et_replenish)).getText().toString());

        page.findViewById(R.id.btn_replenish).performClick();
        // The certificate reply moves the pager to page 1, and the server balance drops by 100 ×
        // 100 hundredths to 90000.
        LoggedIn.await(() -> okko.getCurrentItem() == 1);
        assertEquals(90000, app.server.balance(LoggedIn.PHONE));
    }

    @Test
    public void bankCardIsCheckedStoredPickedAndPaidWith() throws Exception {
        start();
        ReplenishCardFragment replenish = (ReplenishCardFragment) page(open("Bank"), 0);
        View page = replenish.getView();
        // Adding a card opens DialogAddBankCard as the top-up page's first child fragment; save
        // stays disabled until every field passes.
        page.findViewById(R.id.btn_add_card).performClick();
        LoggedIn.idle();
        DialogAddBankCard dialog = (DialogAddBankCard) replenish.getChildFragmentManager().getFragments().get(0);
        View form = dialog.getView();
        View save = form.findViewById(R.id.btn_confirm_add_card);
        type(form, R.id.et_passport_number, "AB1234567");
        type(form, R.id.et_sender_first_name, "Ivan");
        type(form, R.id.et_sender_last_name, "Petrenko");
        // This number differs from the accepted one only in its last digit and keeps save
        // disabled.
        type(form, R.id.et_card_number, "4111111111111112");
        assertFalse(save.isEnabled());
        type(form, R.id.et_card_number, "4111111111111111");
        assertTrue(save.isEnabled());
        // Lowercase passport letters and then a one-letter first name each disable save again.
        type(form, R.id.et_passport_number, "ab1234567");
        assertFalse(save.isEnabled());
        type(form, R.id.et_passport_number, "AB1234567");
        type(form, R.id.et_sender_first_name, "I");
        assertFalse(save.isEnabled());
        type(form, R.id.et_sender_first_name, "Ivan");
        save.performClick();
        LoggedIn.idle();

        // Cards are read back for partner id 10; the saved card has type 1, as getCardType gives
        // for a number starting with 4 in cardTypeAndNumberChecks.
        List<BankCard> stored = GreenDaoHelper.getBankCards(10);
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getCardType());
        RecyclerView cards = page.findViewById(R.id.rv_bank_cards);
        assertEquals(1, cards.getAdapter().getItemCount());

        // The pencil opens the card again; saving keeps its id.
        LoggedIn.idle();
        // iv_change_bank_card reopens the dialog on the stored card; saving changes the last name
        // in place, so there is still one card.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_change_bank_card).performClick();
        LoggedIn.idle();
        DialogAddBankCard edit = (DialogAddBankCard) replenish.getChildFragmentManager().getFragments().get(0);
        type(edit.getView(), R.id.et_sender_last_name, "Ivanenko");
        edit.getView().findViewById(R.id.btn_confirm_add_card).performClick();
        LoggedIn.idle();
        stored = GreenDaoHelper.getBankCards(10);
        assertEquals(1, stored.size());
        assertEquals("Ivanenko", stored.get(0).getSenderLastName());

        View pay = page.findViewById(R.id.btn_replenish);
        // With a sum but no card picked, pay stays disabled.
        type(page, R.id.et_replenish, "100");
        assertFalse(pay.isEnabled());
        LoggedIn.idle();
        // Tapping the row picks the card; with the sum typed again pay is enabled, and paying 100
        // brings the server to 90000.
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        type(page, R.id.et_replenish, "100");
        assertTrue(pay.isEnabled());
        pay.performClick();
        LoggedIn.await(() -> app.server.balance(LoggedIn.PHONE) == 90000);
    }

    @Test
    public void cardTypeAndNumberChecks() {
        // The dialog is built without arguments and its checks are called directly, with no
        // fragment attached.
        DialogAddBankCard dialog = new DialogAddBankCard(null, null);
        // Spaces are allowed in the number: a leading 4 gives type 1, 55 gives 0, and 56 or 8600
        // give 2.
        assertEquals(1, dialog.getCardType("4111 1111 1111 1111"));
        assertEquals(0, dialog.getCardType("5500000000000004"));
        assertEquals(2, dialog.getCardType("5600000000000000"));
        assertEquals(2, dialog.getCardType("8600123412341234"));
        assertTrue(dialog.isValidCardNumber("5500 0000 0000 0004"));
        // Fifteen digits are rejected; the passport check rejects two letters with six digits,
        // whereas the form above accepts seven.
        assertFalse(dialog.isValidCardNumber("411111111111111"));
        assertFalse(DialogAddBankCard.isValidKazakhstanPassportNumber("AB123456"));
        // Latin letters with a hyphen and a space pass the name check; Cyrillic letters fail it.
        assertTrue(DialogAddBankCard.isValidKazakhstanNames("Anna-Maria Li"));
        assertFalse(DialogAddBankCard.isValidKazakhstanNames("Іван"));
    }

    @Test
    public void mobileTopUpShowsCentsKeepsValidatingAfterAStopAndPays() throws Exception {
        // Set before start(), this replaces the login's 100000 in local preferences only; the
        // server still holds 100000.
        SharedPreferencesHelper.getInstance().putIntValue("TOTAL_BALANCE", 12305);
        start();
        View page = page(open("Kyivstar"), 0).getView();
        // 12305 hundredths show as "123.05" with two decimals.
        assertEquals("123.05", ((TextView) page.findViewById(R.id.tv_total_mobile_balance_on_card)).getText().toString());
        assertEquals("Ivan", ((EditText) page.findViewById(R.id.et_first_name)).getText().toString());
        View pay = page.findViewById(R.id.btn_mobile_replenish);
        type(page, R.id.et_mobile_number_replenish, "671234567");
        type(page, R.id.et_mobile_replenish, "12345678901");
        // 124 is above 123.05, so pay is disabled.
        type(page, R.id.et_mobile_replenish, "124");
        assertFalse(pay.isEnabled());

        // Leaving the screen and coming back binds validation again.
        controller.pause().stop().restart().start().resume();
        LoggedIn.idle();
        // After the restart 50 enables pay and 124 disables it again, so the checks still run.
        type(page, R.id.et_mobile_replenish, "50");
        assertTrue(pay.isEnabled());
        type(page, R.id.et_mobile_replenish, "124");
        assertFalse(pay.isEnabled());

        type(page, R.id.et_mobile_replenish, "50");
        pay.performClick();
        // The server moves from 100000 to 95000, the partner balance on the page becomes 50, and
        // the local total drops from 123.05 to 73.05.
        LoggedIn.await(() -> app.server.balance(LoggedIn.PHONE) == 95000
                && "50".equals(((TextView) page.findViewById(R.id.tv_partner_mobile_balance_on_card)).getText().toString()));
        assertEquals("73.05", ((TextView) page.findViewById(R.id.tv_total_mobile_balance_on_card)).getText().toString());
    }

    @Test
    public void eachTopUpPageKeepsItsOwnPartnerAfterTheNextOneIsMade() throws Exception {
        start();
        // Fixed sums, and the pager then makes another partner's page in card mode.
        ReplenishCardFragment fixed = ReplenishCardFragment.newInstance(partner("4", "\"1\"", "\"NOMINAL\": [100, 200]"), null);
        // The second instance, for partner 10 in card mode, is made and never shown; the page
        // shown must still hold partner 4's sums.
        ReplenishCardFragment.newInstance(partner("10", "\"3\"", "\"CURRENCY_NAME\": \"UAH\""), null);
        View page = show(fixed);
        // Partner 4 has NOMINAL sums, so the sum picker is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_summ).getVisibility());
        // Two sums preselect none: OK without a choice leaves no sum.
        page.findViewById(R.id.ll_summ).performClick();
        LoggedIn.idle();
        DialogSelectSum dialog = (DialogSelectSum) fixed.getChildFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        LoggedIn.idle();
        assertEquals("0", text(page, R.id.et_replenish));

        // No discrete code: the sum is typed and paid without a card.
        ViewPagerFragment pager = ViewPagerFragment.newInstance(partner("9", "null", "\"CURRENCY_NAME\": \"bonus\", \"PARTNER_BAR_CODES\": []"));
        // Partner 9 has DISCRETE null, currency "bonus" and no bar codes; another card-mode
        // instance for partner 10 is again made after its pager.
        show(pager);
        ReplenishCardFragment.newInstance(partner("10", "\"3\"", "\"CURRENCY_NAME\": \"UAH\""), null);
        page = page(pager.getView().findViewById(R.id.vp), 0).getView();
        // The unit name comes from partner 9, not from the later partner 10.
        assertEquals("bonus", text(page, R.id.tv_card_unit_name));
        type(page, R.id.et_replenish, "50");
        page.findViewById(R.id.btn_replenish).performClick();
        // The server books the payment, and the app is closed before its answer is handled there;
        // the answer no longer reaches the page.
        int toasts = ShadowToast.shownToastCount();
        // The server is polled with plain sleeps instead of await, because await idles the main
        // looper and would deliver the answer before the activity is destroyed.
        long end = System.currentTimeMillis() + 15000;
        while (app.server.balance(LoggedIn.PHONE) != 95000 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The extra 300 ms lets the answer be posted to the main looper; the idle after destroy
        // then runs it with the page gone.
        Thread.sleep(300);
        controller.pause().stop().destroy();
        LoggedIn.idle();
        assertEquals(95000, app.server.balance(LoggedIn.PHONE));
        // No toast was added, so the answer did not reach the destroyed page.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void mobileTopUpPageKeepsItsOwnPartnerAfterTheNextOneIsMade() throws Exception {
        start();
        ReplenishMobileCardFragment own = ReplenishMobileCardFragment.newInstance(partner("1", "\"0\"",
                "\"FIRST_NAME\": \"Ivan\", \"CURRENCY_NAME\": \"UAH\", \"AMOUNTS\": \"\""), null);
        // Partner 2 is made after partner 1's page, with another name, currency and balance "7";
        // the shown page must keep partner 1.
        ResponsePartnerPojo next = partner("2", "\"1\"", "\"FIRST_NAME\": \"Olena\", \"CURRENCY_NAME\": \"USD\"");
        next.setBalance("7");
        ReplenishMobileCardFragment.newInstance(next, null);
        View page = show(own);
        assertEquals("Ivan", text(page, R.id.et_first_name));
        assertEquals("UAH", text(page, R.id.tv_mobile_units));
        type(page, R.id.et_mobile_number_replenish, "671234567");
        type(page, R.id.et_mobile_replenish, "50");
        page.findViewById(R.id.btn_mobile_replenish).performClick();
        // The payment's answer sets the page's partner balance to 50.
        LoggedIn.await(() -> "50".equals(text(page, R.id.tv_partner_mobile_balance_on_card)));
        // The answer changes only partner 1; the later partner object still has balance 7.
        assertEquals("7", next.getBalance());
    }

    @Test
    public void sumAndCardDialogsWorkAfterTheScreenIsRecreated() throws Exception {
        start();
        // Three nominal sums; opening the picker before recreation checks that the dialog comes
        // back with the fragment.
        View page = show(ReplenishCardFragment.newInstance(partner("4", "\"1\"", "\"NOMINAL\": [100, 200, 500]"), null));
        page.findViewById(R.id.ll_summ).performClick();
        LoggedIn.idle();
        ReplenishCardFragment replenish = recreate();
        // After recreation the dialog is the restored fragment's first child, and picking sum 0
        // still fills 100 into the restored page.
        DialogSelectSum sums = (DialogSelectSum) replenish.getChildFragmentManager().getFragments().get(0);
        ((RadioGroup) sums.getView().findViewById(R.id.rg_sums)).check(0);
        sums.getView().findViewById(R.id.btn_ok).performClick();
        LoggedIn.idle();
        assertEquals("100", text(replenish.getView(), R.id.et_replenish));

        // One card is stored for partner 10 before its page is shown, so the list has one row to
        // edit.
        BankCard card = new BankCard("4111111111111111", 1, "AB1234567", "Ivan", "Petrenko");
        card.setPartnerID(10);
        GreenDaoHelper.addBankCard(card);
        page = show(ReplenishCardFragment.newInstance(partner("10", "\"3\"", "\"CURRENCY_NAME\": \"UAH\""), null));
        RecyclerView cards = page.findViewById(R.id.rv_bank_cards);
        LoggedIn.idle();
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_change_bank_card).performClick();
        LoggedIn.idle();
        // The edit dialog is recreated with the activity; saving from the restored form still
        // updates the same stored card.
        replenish = recreate();
        View form = replenish.getChildFragmentManager().getFragments().get(0).getView();
        type(form, R.id.et_sender_last_name, "Ivanenko");
        form.findViewById(R.id.btn_confirm_add_card).performClick();
        LoggedIn.idle();
        List<BankCard> stored = GreenDaoHelper.getBankCards(10);
        assertEquals(1, stored.size());
        assertEquals("Ivanenko", stored.get(0).getSenderLastName());
    }

    private ReplenishCardFragment recreate() {
        // recreate() destroys and rebuilds the activity; activity is reassigned so later lookups
        // use the new instance.
        controller.recreate();
        activity = controller.get();
        LoggedIn.idle();
        // Returns the fragment restored in android.R.id.content; the cast fails if something else
        // is there.
        return (ReplenishCardFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
