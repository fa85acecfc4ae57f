/*
 * Exercises GreenDaoHelper's map-point and bank-card storage on the greenDAO session. Map updates
 * are written as lenient JSON, parsed by Gson into MapsUpdatePojo lists and applied with
 * updateMapPartners, then read back per partner with getListMapPartners. The ids helper reduces
 * the result to map ids for comparison. Bank cards are added with addBankCard and read per partner
 * with getBankCards, checking that a card carrying an existing id replaces the stored one.
 */
package com.galrotix.epicentrk.repository.database;

import static org.junit.Assert.assertEquals;

import com.galrotix.epicentrk.repository.data.BankCard;
import com.galrotix.epicentrk.repository.data.DaoPartnerPojo;
import com.galrotix.epicentrk.repository.data.MapsUpdatePojo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The map-point and bank-card rules of GreenDaoHelper on the app's greenDAO session. */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoHelperTest {

    /**
     * Gson's String overload reads leniently, which accepts the unquoted keys, bare enum names and
     * single-quoted strings used below. The TypeToken keeps the List element type.
     */
    private static List<MapsUpdatePojo> maps(String json) {
        return new Gson().fromJson(json, new TypeToken<List<MapsUpdatePojo>>() {
        }.getType());
    }

    private static List<Long> ids(List<DaoPartnerPojo> points) {
        List<Long> ids = new ArrayList<>();
        for (DaoPartnerPojo point : points) ids.add(point.getId());
        return ids;
    }

    @Test
    public void mapUpdateReplacesThePointsAndAppliesRemovesInOrder() {
        // A first update adds point 1 for partner '1'; the second update must drop it, since the
        // assertion lists only 2 and 4.
        GreenDaoHelper.updateMapPartners(maps("[{action:ADD,mapId:1,partnerId:'1',x:30.5,y:50.4}]"));
        // Traced: 2 is added; 3 is added and then removed; 4 is removed before it exists and then
        // added, so the order inside an update counts; 5 belongs to partner '2'; 6 carries no
        // action and does not appear in the results.
        GreenDaoHelper.updateMapPartners(maps("[{action:ADD,mapId:2,partnerId:'1',x:30.6,y:50.5},"
                + "{action:ADD,mapId:3,partnerId:'1',x:30.7,y:50.6},{action:REMOVE,mapId:3},"
                + "{action:REMOVE,mapId:4},{action:ADD,mapId:4,partnerId:'1',x:24.0,y:49.8},"
                + "{action:ADD,mapId:5,partnerId:'2',x:1,y:2},{mapId:6,partnerId:'1',x:1,y:2}]"));

        List<DaoPartnerPojo> points = GreenDaoHelper.getListMapPartners("1");
        // Points come back in map-id order, and point 2 keeps the coordinates from the second
        // update.
        assertEquals(List.of(2L, 4L), ids(points));
        assertEquals(30.6, points.get(0).getX(), 0);
        assertEquals(50.5, points.get(0).getY(), 0);
        assertEquals(List.of(5L), ids(GreenDaoHelper.getListMapPartners("2")));
    }

    @Test
    public void bankCardsAreKeptPerPartnerAndReplacedById() {
        BankCard card = new BankCard("4111111111111111", 1, "AB123456", "Ivan", "Petrenko");
        card.setPartnerID(10);
        GreenDaoHelper.addBankCard(card);
        BankCard other = new BankCard("5500000000000004", 0, null, "Olena", "Koval");
        other.setPartnerID(11);
        GreenDaoHelper.addBankCard(other);
        BankCard edited = new BankCard("4111111111111112", 2, "AB123456", "Ivan", "Petrenko");
        // The first card's id is read after its add, so addBankCard filled it in. Giving that id
        // to the edited card makes the next add replace the stored card.
        edited.setId(card.getId());
        edited.setPartnerID(10);
        GreenDaoHelper.addBankCard(edited);

        List<BankCard> cards = GreenDaoHelper.getBankCards(10);
        // Partner 10 still has one card, now with the edited number and type 2. Partner 11 is
        // untouched, and partner 12, never used, gives an empty list.
        assertEquals(1, cards.size());
        assertEquals("4111111111111112", cards.get(0).getCardNumber());
        assertEquals(2, cards.get(0).getCardType());
        assertEquals(1, GreenDaoHelper.getBankCards(11).size());
        assertEquals(0, GreenDaoHelper.getBankCards(12).size());
    }
}
