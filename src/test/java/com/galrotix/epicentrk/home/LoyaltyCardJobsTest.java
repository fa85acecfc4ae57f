/*
 * Checks the card page of a partner reached from the partner list in three cases. A typed loyalty
 * card number gets the answer the server gives for it, a card reply arriving after the activity is
 * destroyed reports no crash, and a certificate deleted through DeleteBarcodeDialog leaves the
 * list. Each test gets a fresh LoggedIn with advert id 0 and MainActivity started, and close()
 * runs afterwards. cardPage() and submit() are the shared steps. The first searches a partner and
 * returns its page 1. The second types a number, presses the button and waits for the toast named
 * by a string resource.
 */
package com.galrotix.epicentrk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.RequestFirstRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestSecondRegistrationPojo;
import com.galrotix.epicentrk.repository.data.RequestSetCardPojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.barCodeFragment.DeleteBarcodeDialog;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.widget.DialogSelectSum;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Loyalty cards from a partner's card page: register a card number (J4), delete a certificate (J3). */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardJobsTest {
    private LoggedIn app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new LoggedIn();
        // Overrides the advert id stored by the login before startMain, so the activity starts
        // with 0.
        SharedPreferencesHelper.getInstance().putIntValue("ADVERTIZEMENT_ID", 0);
        controller = app.startMain();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private Fragment main() {
        // Whatever fragment currently fills the main container; it changes as the tests open and
        // leave partner pages.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
    }

    /** Searches the partner by name, taps its row and gives its card page (page 1). */
    private View cardPage(String name) throws Exception {
        RecyclerView rows = main().getView().findViewById(R.id.rv_frag_partners);
        // Rows load on another thread; the search is typed only once at least one row exists.
        LoggedIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        ((EditText) main().getView().findViewById(R.id.et_fragment_partners_search)).setText(name);
        LoggedIn.idle();
        // The first row after filtering is taken as the searched partner; a search matching
        // nothing leaves no holder at position 0 and fails with NullPointerException.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        LoggedIn.idle();
        ViewPager pager = main().getView().findViewById(R.id.vp);
        // Page 1 holds either the card form or the card list.
        pager.setCurrentItem(1);
        LoggedIn.idle();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    private void submit(View form, String card, int shown) throws Exception {
        ((EditText) form.findViewById(R.id.et_card)).setText(card);
        form.findViewById(R.id.btn_card).performClick();
        String text = app.context.getString(shown);
        // The wait ends only when the latest toast is exactly this text; any other answer runs out
        // await's 15 s and fails.
        LoggedIn.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardNumberIsRegisteredAsTheServerFindsIt() throws Exception {
        // Another user (same device key) has already taken card ...021.
        String other = "380501234567";
        // The second user is registered with the same two steps as in LoggedIn, reusing the key
        // pair the KeyStoreHelper singleton already holds.
        app.model.sendFirstRequest(new RequestFirstRegistrationPojo("reg_req_1", other)).toBlocking().single();
        KeyStoreHelper keys = KeyStoreHelper.getInstance();
        app.model.sendUserRegistrationRequest(new RequestSecondRegistrationPojo("reg_req_2", other, "Olena", "",
                keys.getStringPublicKey(), keys.getEncryptedMd5string("reg_req_2" + other, app.server.lastSmsCode(other))))
                .toBlocking().single();
        RequestSetCardPojo taken = new RequestSetCardPojo("reg_payment", other, "2700000000021", null);
        // The set-card request is signed before sending, as LoggedIn signs its login.
        RequestSignatureManager.sign(taken);
        app.model.sendSetCardRequest(taken).toBlocking().single();

        View form = cardPage("Fishka");
        // Three answers in order: a number the server does not know, the one the other user holds,
        // then a free one; only the last succeeds.
        submit(form, "2700000000090", R.string.no_such_card);
        submit(form, "2700000000021", R.string.exception_card);
        submit(form, "2700000000014", R.string.success_card);
        LoggedIn.idle();
        // After the success the main container holds the partner list again, so the partner is
        // opened anew below.
        assertTrue(main() instanceof PartnersListFragment);

        View list = cardPage("Fishka");
        RecyclerView cards = list.findViewById(R.id.rv_barcode);
        // Only the successful number is listed; the two refused ones added nothing.
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("2700000000014", ((TextView) cards.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_barcode_number)).getText().toString());
    }

    @Test
    public void cardReplyAfterTheAppIsClosedIsDropped() throws Exception {
        View form = cardPage("Fishka");
        ((EditText) form.findViewById(R.id.et_card)).setText("2700000000090");
        form.findViewById(R.id.btn_card).performClick();
        // The activity is destroyed right after the press, before any main-looper idle, so the
        // card reply can only be handled after destroy.
        controller.pause().stop().destroy();
        // idleCatching waits 1.5 s for the reply and runs what it posted; the empty list shows
        // nothing reached the crash handler.
        assertEquals(Collections.emptyList(), LoggedIn.idleCatching(1500));
    }

    @Test
    public void certificateIsClosedOnTheServerAndLeavesTheList() throws Exception {
        // A fixed-sum top-up of OKKO returns a certificate and opens the card page on it.
        RecyclerView rows = main().getView().findViewById(R.id.rv_frag_partners);
        // Exactly five partners are expected from the server before searching.
        LoggedIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        ((EditText) main().getView().findViewById(R.id.et_fragment_partners_search)).setText("OKKO");
        LoggedIn.idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        LoggedIn.idle();
        ViewPager pager = main().getView().findViewById(R.id.vp);
        Fragment replenish = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        // ll_summ opens DialogSelectSum as the first child fragment of the top-up page.
        replenish.getView().findViewById(R.id.ll_summ).performClick();
        LoggedIn.idle();
        DialogSelectSum sums = (DialogSelectSum) replenish.getChildFragmentManager().getFragments().get(0);
        ((RadioGroup) sums.getView().findViewById(R.id.rg_sums)).check(0);
        sums.getView().findViewById(R.id.btn_ok).performClick();
        LoggedIn.idle();
        replenish.getView().findViewById(R.id.btn_replenish).performClick();
        // The certificate reply switches the pager to page 1.
        LoggedIn.await(() -> pager.getCurrentItem() == 1);

        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        RecyclerView cards = page.findViewById(R.id.rv_barcode);
        // Exactly one certificate must be listed before it is selected.
        LoggedIn.await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 1);
        // Tapping the item opens its details, where bt_delete_barcode appears.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_bar_code_item).performClick();
        LoggedIn.idle();
        page.findViewById(R.id.bt_delete_barcode).performClick();
        LoggedIn.idle();
        DeleteBarcodeDialog dialog = null;
        // The dialog is looked up by type among page 1's child fragments; if none is found, dialog
        // stays null and the click below throws.
        for (Fragment f : ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getChildFragmentManager().getFragments()) {
            if (f instanceof DeleteBarcodeDialog) dialog = (DeleteBarcodeDialog) f;
        }
        dialog.getView().findViewById(R.id.btn_ok_dialog_del).performClick();
        // Only an "OK" answer removes it from the list; back on the list, it is gone.
        LoggedIn.await(() -> page.findViewById(R.id.bt_delete_barcode) == null);
        // The list is read again through page once the details have closed.
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_barcode)).getAdapter().getItemCount());
    }
}
