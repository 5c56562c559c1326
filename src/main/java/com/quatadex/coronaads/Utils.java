/*
 * Static helpers plus shared static state filled in by init: the context, window manager, default
 * SharedPreferences with one shared editor, and display metrics with the screen size in
 * density-independent pixels. init must run before resizedBitmap, decodeBase64 or
 * getStatusBarHeight, which read metrics or mContext. Other helpers report whether location is
 * enabled and join a map into a delimited key-value string.
 */
package com.quatadex.coronaads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils{

    public static String APP_USER;
    /**
     * Screen width in dp. Together with hdp, it is set only by init.
     */
    public static float wdp;
    public static float hdp;
    public static DisplayMetrics metrics;
    static Context mContext;
    static Display display;
    static WindowManager wm;
    static String DEVICE_INFO = "";
    public static SharedPreferences sharedPreferences = null;
    public static SharedPreferences.Editor editor = null;

    /**
     * Example: 1080x1920 pixels at density 3.0 gives wdp 360 and hdp 640. Calling init again
     * replaces every shared field, including the editor.
     */
    public static void init(Context ctx){
        mContext = ctx;

        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sharedPreferences.edit();

        display = wm.getDefaultDisplay();

        metrics = new DisplayMetrics();

        display.getMetrics(metrics);
        wdp = metrics.widthPixels/metrics.density;
        hdp = metrics.heightPixels/metrics.density;

    }

    /**
     * On KitKat and later, reads LOCATION_MODE. If that setting is missing, locationMode stays 0,
     * which equals LOCATION_MODE_OFF, so the result is false. Earlier versions count location as
     * enabled when the allowed-providers string is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;
        boolean isEnabled = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            isEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        }else{
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(locationProviders);
        }

        return isEnabled;

    }

    /**
     * Joins entries in HashMap iteration order, which is unspecified. With default delimiters,
     * {a=1, b=2} gives "a=1&b=2" or "b=2&a=1". Keys and values are not URL-encoded, and null
     * values appear as "null". An empty map gives "", and null or empty delimiters fall back to
     * "&" and "=".
     */
    public static String getQueryString(HashMap inputs, String externalDelimiter, String internalDelimiter) {


        Map.Entry ent;

        Iterator it = inputs.entrySet().iterator();
        String finalString = "";

        if( externalDelimiter == null || externalDelimiter.length() == 0) {

            externalDelimiter = "&";
        }
        if( internalDelimiter == null || internalDelimiter.length() == 0 ) {

            internalDelimiter = "=";

        }


        while (it.hasNext()) {

            ent = (Map.Entry) it.next();

            finalString += ent.getKey() + internalDelimiter + ent.getValue();

            // The outer delimiter goes only between entries, so there is no trailing delimiter.
            if (it.hasNext())
                finalString += externalDelimiter;

        }

        return finalString;

    }

    public static String getQueryString(HashMap inputs) {
        return getQueryString(inputs, "&", "=");
    }

    /**
     * Uses the given entry delimiter with "=" between each key and value. A null or empty
     * delimiter still becomes "&".
     */
    public static String getQueryString(HashMap inputs, String externalDelimiter) {
        return getQueryString(inputs, externalDelimiter, "=");
    }

    /**
     * The input must be Base64 (DEFAULT flags) of an image that BitmapFactory can decode, because
     * resizedBitmap reads the width and height of the result.
     */
    public static Bitmap decodeBase64(String input) {

        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);

        return resizedBitmap(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));

    }

    /**
     * Scales both axes by half of scaledDensity, which includes the user's font scale. Example: a
     * 40x40 bitmap with scaledDensity 3.0 uses factor 1.5 and becomes 60x60. The final true turns
     * on filtering while scaling.
     */
    public static Bitmap resizedBitmap(Bitmap bitmapOrg) {

        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();


        float scaleWidth = metrics.scaledDensity;
        float scaleHeight = metrics.scaledDensity;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth/2, scaleHeight/2);

        return Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);


    }

    /**
     * Looks up the platform's "status_bar_height" dimension and returns it in pixels, or 0 when
     * the resource id is not found.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Base64 text, package-visible and reassignable.
     */
    static String closeimagestr = "iVBORw0KGgoAAAANSUhEUgAAADoAAAA7CAQAAACA7lEGAAAHfUlEQVR4AbWZeWxU1xXGvzjDbB4z47HNjGs8FvYEQZoJcQwEs5iYLLIMk5TgxoS6jou7pLZSZOJSpGYRIKVElRBKoqIAUf5wiRK1KEFq5EBNlCpJQ6UCkbIh2hAaERIZx0A2mLDcfnpXR2+WS9/ziJ7zz/O953w/nfPue/e+MSZs1xj8/2KCKsG1dA8mZbnHGiu5uniBEQUf/AggiFCWBzni5wzxAr86QOIQIGAyylEx0jpyx8cDxwePD348MHLHSCsqUM6ZECOIdgY7Az3wwo9SikZ3Np7Y9O3bymDfvn1i085GRBlVymgvPAIurkI/Qoig8qO1mQ+Vg2U+/GgtKhkdgn9iFQtStzSIMCoP92SOKpeWOXq4h+AwgrrVbrGC9KMM0admf3MgX/gddVA9q7bTn+XVOwXgbw48NRtRZvvdYQXpRRCTUfXXey6cyrpzapf6pYoq5HmUo7s4a9uFU/t/iCoqBOEVrBtkBLF3By9/Zwv9TiUFY/QkI2y7/N27g4ghko11Rlb/a7Mt8UfVrODCmxlp279/j+psrCPy/Uft5McVJuCbsrDvP+qE5UOCSQgwKL67QxqbUasVJuirmSVN3t2BOBUDVOYDZEJ64MdkxLpuPv+ZTjqj0gpFeDsztZ3/rOtmxKjqh6cQy9bChxAqUffJi9KeHoXinJlin7yIOqqGqM4WF7Y2iChqti2/fEmHP5EnFFaBK0K8nEWOPyEtvrRtOWqoHJQW59bJ1iI5+poO/ns+kiP7zVgih9U/859gxmsbfQ1JsMVSa26dFUhsSEudPy5A0tQ+Yk1IWj6WCmIb0kigQmrNrTOO644MSZ0GpGBNSCP2T0rbkSFch7jUKlCPdT8TSJ37XJaQAWnACtKMleV07hRSVI+S4hFoCbwIYQqSG1fqoP/k1fIXpQzYAiRtOK8Px5S2jSuRJCFEUok0148IanD9W1t1yB8UXGCdkaCStre24noSIiSxwdLcCtRh1rF9OqRbwQXWGQkqaTu2D7NIqJAGX4NJCKEKDZg99oEOma/gAuuMBJW0jX2A2SRUkTRJQ73Wyp2O5vPjOqRawRnrjKRPlb14DM0kcAWTRmgJfAiDdxSLLl3QIT6FCWGHOQOjl8m2fg6LrLsaJq2EUGsZ1eIGLBYRiBuwe1wixcWwmIRakvwglGvXekZvROv5szpgyhUlAkSYW+tYaSsJCZK4fgXKtYslp0/qkBnukQ7YhNL21RiWkFCXD70Jt508okMWukc6YGX1fn4Ut5FAKAJ5lR7ar0N+4RrpgKWStkP7CyqVe/rCDh2y3RnJdbzHGUslbS/syL6nOav3/gF59zojvXRHLJW03T+Qu3rt53Qhln/5hewyTkjQTVivYZf58gvcg4X2c6rfSGXWG2ke0q8PF+6nIf5lQBqxh1XUcHZ4fRhpzCMhTpJX3r2l1ru3CW0d60wnB2KNSMEad1MqyCmp4zdoo3oDKaXy7r0WAVm/6HzvkF1rIXaPIAuxRIaNZ6T3DqFT1i5JHoH6rP10Jhbg7lWPSa2PFxxZTEjB/iMXyWypc9VjuJvKM0mI2AcWOTlwc0Mbut5403zuDRmRgg1d4dz7xpvooio3Njk55J6RapFCC1bUrxkf1wlfqVaFiTuz5IQ/Pl6/BiuomkKtnJEKToOYA9bat/XiRZ10QqWL+KiQp/Pixb6tVp1zDKdB+9yLG9CC5ejd9melxH41ESSjbduxG71Ua6Fq1rnXcMJHE25HJx54aSQrWSVcAROMtO2lETyATqo1mU74dq3l1hpuRjt+hP6hYVvgjPqtiv9PYJwRZ7KQu/ainyrtVOO6pbLUaf5qQwqLkEY3HtzwfCZjy4zyA3+pEbiUM6NZwExmw/N4kAppKqUKvtpM36eox01owV0g9s4txz8VKan5oPobd49t9O28OsiRXDv+6Z1bQCQVWqhUb/g+NXyJVyOJRixmUhf6vOuffuXs18qlnf366Ve869HHzLuo0EilasOXuOE3h3ILy2qxDPfh5xiIb3xm7+hpJ+Do6Wf2xjdigBn3MZNVWshyNz91CLYBN2IB2tCBHvRjEA/3PPfygZNjJtzJsZcP9DyHhxnVz+gOZi1gdoNGwufmRx0fAyOIYxq+j7lYgjRWYjX6sBbr8cjUzSt29g5tGX7y1Sdf3TLcO7Ri59TNeIQzaxmxmpFpZsxl5jQqRJyRcmd1tWFMQQLT2aT5uJ1SnejGz1jJGjyEX2Md1tPX8eohjvRzppsRaUYuYMZ0JJgd1o2Vu+nmt8EAylCBakzDTDQSvATt+AHuxSrK/wS9+Cm9l1fdHLmXM+2MmM/ImcyoZuZkBIr5SdKHUkRQhRrUYwZmYQ6ruJW1tGEpliFNX8arNo7cypk5jJjByBpmRJjpc48UrLTZj5AF/h7qkGQVKdbShLm4BfPot/CqiSMpziRRxygCmeGXtpqQzvV6NBhhVCBG0VpMQwMB07XzqoEjtZyJMSKsgfA41OiAtcFBC12OSlYTo8fpMXoVR8otXDAbSL+K/60IohQhehk9RC9FsPj/VjiB3f1fpnigM168ONR/AYFkNJGQ6EtcAAAAAElFTkSuQmCC";
}
