/*
 * Holds the advertising and coupon settings read from JSON, and writes them back to JSON with
 * Gson. Gson maps each JSON key directly onto the field of the same name. The snake_case field
 * names are therefore the keys on the wire, and renaming a field breaks parsing.
 */
package com.telnetia.app.models.data.settings;

import com.google.gson.Gson;

public class AdsModel {
    private String all_int;
    private boolean billing_available;
    private boolean coupon_active;
    private boolean coupon_available;
    private String coupon_end_date;
    private String home_ban;
    private String home_nat;
    private String live_ban;
    private String live_nat;
    private String sport_nat;
    /**
     * Stays 0 when its key is missing from the JSON, just as the booleans stay false and the
     * strings stay null.
     */
    private int time_int;

    /**
     * A new Gson is built on every call, so nothing is shared between calls.
     */
    public static String toJson(AdsModel adsModel){
        return new Gson().toJson(adsModel);
    }

    public String getAllInt(){
        return all_int;
    }

    public String getCouponEndDate(){
        return coupon_end_date;
    }
    public String getHomeBan(){
        return home_ban;
    }

    public String getLiveBan(){
        return live_ban;
    }

    public String getLiveNat(){
        return live_nat;
    }
    public String getSportNat(){
        return sport_nat;
    }
    public int getTimeInt(){
        return time_int;
    }
    public boolean isBillingAvailable(){
        return billing_available;
    }
    public boolean isCouponActive(){
        return coupon_active;
    }
    public boolean isCouponAvailable(){
        return coupon_available;
    }
    // Always null: no placeholder is held by this model
    public  String getPlaceholder() {
        return null;
    }
}
