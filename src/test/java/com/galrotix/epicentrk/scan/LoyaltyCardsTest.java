/*
 * Shows a partner's loyalty cards in BarCodeFragment hosted on a plain AppCompatActivity, then
 * opens one card's detail and checks the drawn barcodes by decoding their bitmaps with Zxing. The
 * partner is parsed by Gson from server-shaped JSON. The fragment is committed synchronously and
 * the main looper is idled, so the list is bound before its views are read. The same activity is
 * then reused to rebind a recycled holder, open BarCodeDetailFragment and DeleteBarcodeDialog, and
 * recreate the activity to see which child fragments return. Two smaller tests cover parcelling a
 * partner and drawing 13 digits that fail the check.
 */
package com.galrotix.epicentrk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.ResponsePartnerPojo;
import com.galrotix.epicentrk.tools.BarCodeCreator;
import com.galrotix.epicentrk.view.fragment.barCodeFragment.BarCodeDetailFragment;
import com.galrotix.epicentrk.view.fragment.barCodeFragment.BarCodeFragment;
import com.galrotix.epicentrk.view.fragment.barCodeFragment.DeleteBarcodeDialog;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import stubs.vision.Zxing;

/** A partner's stored cards (J1) and one card's barcode shown large (J2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoyaltyCardsTest {

    /**
     * Decodes the view's bitmap as EAN-13 only and returns the first text, or null when nothing
     * decodes. The cast fails if the view holds any drawable other than a BitmapDrawable.
     */
    private static String read(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        List<Result> results = Zxing.read(bitmap, EnumSet.of(BarcodeFormat.EAN_13));
        return results.isEmpty() ? null : results.get(0).getText();
    }

    @Test
    public void cardsAreListedAndATappedOneShownLarge() {
        // As the partners list gets it from the server: one card, one empty entry, one web certificate.
        ResponsePartnerPojo partner = new Gson().fromJson("{\"ACTIVE\":1,\"DISC_COLOR\":\"#1E88E5\",\"DISC_LOGO\":\"file:///logo.png\","
                + "\"PARTNER_BAR_CODES\":[{\"barcode\":\"4006381333931\",\"barcodeType\":\"EAN_13\",\"balance\":\"150\"},"
                + "{\"barcode\":\"\"},{\"barcode\":\"https://cert.example/1\",\"balance\":\"0\"}]}", ResponsePartnerPojo.class);
        // Installs Picasso's content provider before the fragment is shown, since Picasso takes
        // its context from that provider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        // commitNow runs the transaction at once instead of queuing it, so the fragment's views
        // exist when the looper is idled.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BarCodeFragment.newInstance(partner)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_barcode);
        // Three entries arrive but only two are listed: the entry with an empty barcode is
        // dropped, leaving the card at 0 and the certificate at 1.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
        assertEquals("4006381333931", ((TextView) card.itemView.findViewById(R.id.item_barcode_number)).getText().toString());
        // The item image decodes back to the same number, so the EAN_13 type was drawn as EAN-13.
        assertEquals("4006381333931", read(card.itemView.findViewById(R.id.iv_barcode_item)));
        // The certificate's card rebound to the card: its barcode no longer opens the link.
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(reused, 0);
        ImageView image = reused.itemView.findViewById(R.id.iv_barcode_item);
        image.performClick();
        // Had the click still opened the certificate link, an activity would have been started.
        // FIT_XY shows that the image scaling was also set back for the card.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());

        // Tapping the card opens the detail, which shows the balance and redraws the barcode in
        // iv_qr_code; idling lets that transaction run.
        card.itemView.findViewById(R.id.cv_bar_code_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("150", ((TextView) activity.findViewById(R.id.tv_bonus_value_bar_code)).getText().toString());
        assertEquals("4006381333931", read(activity.findViewById(R.id.iv_qr_code)));

        // Turned while the delete dialog is up: the detail and the dialog come back, and no list
        // is added over them.
        activity.findViewById(R.id.bt_delete_barcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate tears down and rebuilds the activity, restoring its fragments from saved state.
        // controller.get() then returns the new instance, while activity still refers to the old
        // one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        // The fragment restored into android.R.id.content is the one added above, and its child
        // fragments must be exactly the detail and the dialog, in that order.
        for (Fragment f : controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().getFragments()) {
            shown.add(f.getClass());
        }
        assertEquals(Arrays.asList(BarCodeDetailFragment.class, DeleteBarcodeDialog.class), shown);
    }

    @Test
    public void aPartnerPassedAsAParcelKeepsItsBigCardLogo() {
        ResponsePartnerPojo partner = new Gson().fromJson("{\"PARTNER_ID\":\"7\",\"BIG_DISC_LOGO\":\"file:///big.png\","
                + "\"PARTNER_BAR_CODES\":[]}", ResponsePartnerPojo.class);
        Parcel parcel = Parcel.obtain();
        // Writes the partner, rewinds the parcel to position 0 and reads it back through CREATOR,
        // comparing getBody before and after.
        partner.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(partner.getBody(), ResponsePartnerPojo.CREATOR.createFromParcel(parcel).getBody());
        parcel.recycle();
    }

    @Test
    public void thirteenDigitsWithAWrongCheckDigitAreDrawnAsCode128() {
        // The 13 digits fail the EAN-13 check, so BarCodeCreator draws them another way. Decoding
        // with CODE_128 alone confirms which format was used.
        Bitmap bitmap = BarCodeCreator.create(400, 100, "4006381333932");
        assertEquals("4006381333932", Zxing.read(bitmap, EnumSet.of(BarcodeFormat.CODE_128)).get(0).getText());
    }
}
