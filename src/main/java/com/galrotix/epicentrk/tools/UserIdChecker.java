/*
 * Maps provider ids, given as the strings "1" to "8", to drawable resource ids for several
 * screens. It also checks whether an id lies in that range or in the subset allowed for
 * replenishment. Each logo method falls back to the general logo drawable for any other id.
 */
package com.galrotix.epicentrk.tools;

import com.galrotix.epicentrk.R;

public class UserIdChecker {
    /**
     * True only for 1 through 8, the same ids the logo switches handle. Non-numeric text throws
     * NumberFormatException.
     */
    public static boolean checkId(String id) {
        return (Integer.parseInt(id) > 0 && Integer.parseInt(id) < 9);
    }

    /**
     * Only the exact strings "1", "2" and "3" pass, so " 1" or "01" fail. A null id throws
     * NullPointerException.
     */
    public static boolean checkReplenishId(String id) {
        return id.equals("1") || id.equals("2") || id.equals("3");
    }

    /**
     * A switch on a null String throws NullPointerException, and this holds for every logo method
     * here.
     */
    public static int getBigLogoOutOfDrawable(String providerID) {
        switch (providerID) {
            case "1":
                return R.drawable.kyivstar;
            case "2":
                return R.drawable.vodafone;
            case "3":
                return R.drawable.life;
            case "4":
                return R.drawable.okko;
            case "5":
                return R.drawable.allo;
            case "6":
                return R.drawable.furshet;
            case "7":
                return R.drawable.apteka;
            case "8":
                return R.drawable.watsons_1;
            default:
                return R.drawable.logo;
        }
    }

    /**
     * Uses the same ids as the big logo but with small variants, except id 8, which reuses the big
     * logo's drawable.
     */
    public static int getSmallLogoOutOfDrawable(String providerID) {
        switch (providerID) {
            case "1":
                return R.drawable.kyivstar_s;
            case "2":
                return R.drawable.vodafone_s;
            case "3":
                return R.drawable.life_s;
            case "4":
                return R.drawable.okko_s;
            case "5":
                return R.drawable.allo_s;
            case "6":
                return R.drawable.furshet_s;
            case "7":
                return R.drawable.apteka_s;
            case "8":
                return R.drawable.watsons_1;
            default:
                return R.drawable.logo;
        }
    }

    /**
     * Ids 4 through 7 share one discount drawable, while 1 to 3 and 8 each have their own.
     */
    public static int getDiscLogoOutOfDrawable(String providerID) {
        switch (providerID) {
            case "1":
                return R.drawable.kyivstar_disc;
            case "2":
                return R.drawable.vodafone_disc;
            case "3":
                return R.drawable.life_disc;
            case "4":
            case "5":
            case "6":
            case "7":
                return R.drawable.fishka_disc;
            case "8":
                return R.drawable.watsons_disc;
            default:
                return R.drawable.logo;
        }
    }

    /**
     * Mixes sets: ids 1 to 3 and 8 reuse the big logos, while 4 to 7 share one small drawable.
     */
    public static int getVewPagerFragLogoOutOfDrawable(String providerID) {
        switch (providerID) {
            case "1":
                return R.drawable.kyivstar;
            case "2":
                return R.drawable.vodafone;
            case "3":
                return R.drawable.life;
            case "4":
            case "5":
            case "6":
            case "7":
                return R.drawable.fishka_s;
            case "8":
                return R.drawable.watsons_1;
            default:
                return R.drawable.logo;
        }
    }

    /**
     * Every id from 1 to 8 has its own map-variant drawable.
     */
    public static int getMapLogoOutOfDrawable(String providerID) {
        switch (providerID) {
            case "1":
                return R.drawable.kyivstar_map;
            case "2":
                return R.drawable.vodafone_map;
            case "3":
                return R.drawable.life2_map;
            case "4":
                return R.drawable.okko_map;
            case "5":
                return R.drawable.allo_map;
            case "6":
                return R.drawable.furshet_map;
            case "7":
                return R.drawable.apteka_map;
            case "8":
                return R.drawable.watsons_map;
            default:
                return R.drawable.logo;
        }
    }
}
