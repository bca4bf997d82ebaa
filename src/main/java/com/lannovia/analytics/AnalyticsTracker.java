/*
 * Builds small JSON event payloads for user actions such as promo, file, menu, rating and premium
 * clicks, and passes them to a_2.a().a. Most public methods put their fields into a fresh
 * JSONObject and call sendEvent. sendEvent adds a timeStamp and the app version to that payload,
 * builds a second object holding the user id, MAC address and timestamp, and passes both on in
 * that order. The foreground, background, install and screen view methods skip sendEvent and call
 * a_2.a().a directly. No state is kept between calls.
 */
package com.lannovia.analytics;

import android.content.Context;

import com.a.a.a_2;
import com.lannovia.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    /**
     * A JSONException from put is only printed and the event is still sent, so it can go out
     * without its "Promo package" field.
     */
    public static void trackPromoClick(Context context, String promoPackage){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Promo package", promoPackage);

        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        sendEvent(context, "Promo Click", jsonObject);
    }

    public static void trackPromoImpression(Context context, String promoPackage){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("Promo package", promoPackage);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        sendEvent(context,"Promo Impression",jsonObject);
    }

    public static void trackAppLaunch(Context context){
        JSONObject jsonObject=new JSONObject();
        sendEvent(context,"App Launch",jsonObject);
    }

    /**
     * Skips sendEvent, so the payload stays empty: it gets no timeStamp or App Version, and no
     * user id or MAC address object is sent with it.
     */
    public static void trackAppForeground(Context context){
        JSONObject jsonObject =new JSONObject();
        a_2.a().a("App in Foreground",jsonObject);
    }

    public static void trackFileClick(Context context,String name, String type){
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("FileName",name);
            jsonObject.put("FileType",type);
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        sendEvent(context,"File click",jsonObject);
    }

    public static void trackFileMenuClick(Context context, String menuItem){
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("Menu item",menuItem);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        sendEvent(context,"File menu click",jsonObject);
    }

    /**
     * The three premium methods put the value returned by DeviceInfo.getEmail under "Email", and
     * sendEvent then sends it in the event payload.
     */
    public static void trackBuyPremiumClick(Context context){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Email", DeviceInfo.getEmail(context));
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        sendEvent(context,"Buy Premium click",jsonObject);
    }

    public static void trackPremiumCustomer(Context context){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Email",DeviceInfo.getEmail(context));
        } catch (JSONException ex){
            ex.printStackTrace();
        }
        sendEvent(context,"Premium customer",jsonObject);
    }

    public static void trackPremiumRestored(Context context){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Email",DeviceInfo.getEmail(context));
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        sendEvent(context,"Premium restored",jsonObject);
    }

    public static void trackRateAndReviewClick(Context context, String rateId){
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("Rate Id",rateId);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        sendEvent(context,"Rate and Review Click", jsonObject);
    }

    public static void trackSidebarItemClick(Context context,String sidebarItem){
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("Sidebar item",sidebarItem);
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        sendEvent(context,"Sidebar item click",jsonObject);
    }

    /**
     * Calls the single-argument overload with the screen name appended to the label; no JSON
     * object is built and context is not read.
     */
    public static void trackScreenView(Context context,String screenName){
        a_2.a().a("Screen View: "+screenName);
    }

    public static void trackAppBackground(Context context){
        JSONObject jsonObject=new JSONObject();
        a_2.a().a("App in Background",jsonObject);
    }

    /**
     * Writes into the caller's jsondata, adding timeStamp and "App Version" before sending it;
     * every caller here passes a freshly made object.
     */
    private static void sendEvent(Context context, String eventName, JSONObject jsondata){
        JSONObject jsonObject=new JSONObject();
         try{
            jsondata.put("timeStamp",String.valueOf(System.currentTimeMillis()));
        } catch(JSONException ex){
            ex.printStackTrace();
        }
        // The broad catch covers any failure in DeviceInfo. Fields put before the failure are
        // kept, and both objects are still sent.
        try{
            jsonObject.put("userId", DeviceInfo.getUserId(context));
            jsonObject.put("Mac address",DeviceInfo.getMacAddress(context));
            jsonObject.put("timeStamp",String.valueOf(System.currentTimeMillis()));
            jsondata.put("App Version",DeviceInfo.getAppVersion(context));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // The event payload goes first, with its name; the identity object follows in a separate
        // call that carries no event name.
        a_2.a().a(eventName,jsondata);
        a_2.a().a(jsonObject);
    }

     /**
      * Like the lifecycle events, both install events send an empty object directly, without the
      * timestamp that sendEvent would add.
      */
     public static void trackMarketInstall(Context context){
        JSONObject jsonObject= new JSONObject();
        a_2.a().a("Market Install", jsonObject);
    }

    public static void trackNonMarketInstall(Context context){
        JSONObject jsonObject = new JSONObject();
        a_2.a().a("Non Market Install", jsonObject);
    }
}
