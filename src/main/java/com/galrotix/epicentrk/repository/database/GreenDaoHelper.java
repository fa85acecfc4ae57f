/*
 * Static helpers over the session returned by App.getDaoSession(). They rebuild the partner-map
 * and dictionary tables from incoming lists, resolve a localized string with a fallback to app
 * resources, and store and query bank cards. Each method fetches the session on every call, so the
 * class holds no state of its own.
 */
package com.galrotix.epicentrk.repository.database;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galrotix.epicentrk.App;
import com.galrotix.epicentrk.repository.data.AppDictionary;
import com.galrotix.epicentrk.repository.data.AppDictionaryDao;
import com.galrotix.epicentrk.repository.data.BankCard;
import com.galrotix.epicentrk.repository.data.BankCardDao;
import com.galrotix.epicentrk.repository.data.DaoPartnerPojo;
import com.galrotix.epicentrk.repository.data.DaoPartnerPojoDao;
import com.galrotix.epicentrk.repository.data.DaoSession;
import com.galrotix.epicentrk.repository.data.MapsUpdatePojo;

import java.util.ArrayList;
import java.util.List;

public class GreenDaoHelper {

    /**
     * Returns every stored partner-map row whose PartnerId equals the given id; no match yields
     * whatever empty result the query builder gives.
     */
    public static List<DaoPartnerPojo> getListMapPartners(String partnerId){
        DaoSession daoSession = App.getDaoSession();
        return daoSession.getDaoPartnerPojoDao().queryBuilder().where(DaoPartnerPojoDao.Properties.PartnerId.eq(partnerId)).build().list();

    }

    /**
     * Clears the whole table, then applies actions in list order. ADD parses mapId as a long and
     * x/y as doubles and upserts the row; REMOVE deletes by the parsed mapId, so after the clear
     * it only affects rows added earlier in the same list. Null or other actions are skipped. A
     * non-numeric mapId, x or y throws NumberFormatException partway through, leaving only the
     * rows written before it.
     */
    public static void updateMapPartners(List<MapsUpdatePojo> mapsUpdatePojoList){

        DaoSession daoSession = App.getDaoSession();
        DaoPartnerPojoDao daoPartnerPojoDao = daoSession.getDaoPartnerPojoDao();
        daoPartnerPojoDao.deleteAll();
        for (MapsUpdatePojo mapsUpdatePojo:mapsUpdatePojoList) {
            if(mapsUpdatePojo.getAction()!=null) {
                if (mapsUpdatePojo.getAction().equals("ADD")) {
                    DaoPartnerPojo daoPartnerPojo = new DaoPartnerPojo(Long.parseLong(mapsUpdatePojo.getMapId()), mapsUpdatePojo.getPartnerId(), Double.parseDouble(mapsUpdatePojo.getX()), Double.parseDouble(mapsUpdatePojo.getY()));
                    Log.d("DaoToString", daoPartnerPojo.toString());
                    daoPartnerPojoDao.insertOrReplace(daoPartnerPojo);
                }
                if (mapsUpdatePojo.getAction().equals("REMOVE")) {
                    daoPartnerPojoDao.deleteByKey(Long.parseLong(mapsUpdatePojo.getMapId()));
                }
            }
        }
    }

    /**
     * Replaces the dictionary wholesale: deleteAll runs first, so the table is empty until
     * insertInTx finishes.
     */
    public static void updateAppLanguage(List<AppDictionary> appDictionaries){

        DaoSession daoSession = App.getDaoSession();
        AppDictionaryDao appDictionaryDao = daoSession.getAppDictionaryDao();
        appDictionaryDao.deleteAll();
        appDictionaryDao.insertInTx(appDictionaries);

    }

    /**
     * A database value wins over app resources. If a row exists for the key, the first row's value
     * is returned; otherwise the string resource named by the key is used. If neither exists
     * (getIdentifier returns 0), a long toast shows the key and the empty string is returned.
     */
    public static String getLngString(Context context, String key){
        String result = "";
        DaoSession daoSession = App.getDaoSession();
        List<AppDictionary> listStrings = daoSession.getAppDictionaryDao().queryBuilder().where(AppDictionaryDao.Properties.Key.eq(key)).build().list();
        int stringId = context.getResources().getIdentifier(key, "string", context.getPackageName());

        if(listStrings.size()==0 && stringId==0){
            result = "";
            Toast.makeText(context,key,Toast.LENGTH_LONG).show();
        } else {
            if(listStrings.size()>0)
                result = listStrings.get(0).getValue();
            else
                result = context.getResources().getString(stringId);
        }
        return result;
    }

    public static void addBankCard(BankCard bankCard){
        App.getDaoSession().getBankCardDao().insertOrReplace(bankCard);
    }
    /**
     * Always returns a list, never null, so callers can iterate over the result directly.
     */
    public static List<BankCard> getBankCards(int partnerID){
        List<BankCard> list = App.getDaoSession().getBankCardDao().queryBuilder().where(BankCardDao.Properties.PartnerID.eq(partnerID)).build().list();
        if(list==null)
            list = new ArrayList<>();
        return list;
    }
}
