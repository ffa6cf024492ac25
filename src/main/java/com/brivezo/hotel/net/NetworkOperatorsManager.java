/*
 * Reads SIM and network details from the system TelephonyManager, which the constructor fetches
 * once. Each getter returns null, 0 or TYPE_UNKNOW when that service is absent. The operator type
 * and the operator string are read only when the SIM state is READY and the operator code has five
 * characters: a three-digit country code followed by a two-digit network code.
 */
package com.brivezo.hotel.net;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brivezo.hotel.log.Log;

/**
 * Knows the operator and mobile phone number.
 */
public class NetworkOperatorsManager {

    public static final int TYPE_CHINA_MOBILE = 1; //operator 中国移动 
    public static final int TYPE_CHINA_UNICOM = 2; //operator 中国联通
    public static final int TYPE_CHINA_TELECOM = 3; //operator 中国电信
    public static final int TYPE_CHINA_TIETONG = 4; //operator 中国铁通
    public static final int TYPE_UNKNOW = 5;

    /**
     * Country code the SIM operator must start with before any of the Chinese operator types can
     * be returned.
     */
    private final String MCC_CHINA = "460";

    private Context context;
    private TelephonyManager mTelephonyManager;

    public NetworkOperatorsManager(Context context) {
        this.context = context;
        mTelephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * True only when getNetworkOperatorType resolves to TYPE_CHINA_MOBILE.
     */
    public boolean isCMCCNetworkOperator() {
        boolean result = false;
        if (mTelephonyManager != null) {
            int type = getNetworkOperatorType();
            if (type == TYPE_CHINA_MOBILE) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Example: operator 46001 splits into country 460 and network 01, giving TYPE_CHINA_UNICOM.
     * Network code 11, or any country other than 460, stays TYPE_UNKNOW.
     */
    public int getNetworkOperatorType() {
        int type = TYPE_UNKNOW;

        if (mTelephonyManager != null) {
            if (mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                Log.w("The sim card is not ready");
            } else {
                String sim = mTelephonyManager.getSimOperator();

                // Operator strings of any other length are not parsed, so the type stays unknown.
                if (sim.length() == 5) {
                    String mcc = sim.substring(0, 3);
                    String mnc = sim.substring(3);

                    if (mcc.equals(MCC_CHINA)) {
                        if (mnc.equals("00") || mnc.equals("02") || mnc.equals("07")) {
                            type = TYPE_CHINA_MOBILE;
                        } else if (mnc.equals("01") || mnc.equals("06")) {
                            type = TYPE_CHINA_UNICOM;
                        } else if (mnc.equals("03") || mnc.equals("05")) {
                            type = TYPE_CHINA_TELECOM;
                        } else if (mnc.equals("20")) {
                            type = TYPE_CHINA_TIETONG;
                        }
                    }
                }
            }

        }

        return type;
    }

    /**
     * Returns the raw five-character operator string, or null when there is no telephony service,
     * the SIM is not ready or the string has another length.
     */
    public String getSimOperator() {
        String ret = null;

        if (mTelephonyManager == null) {

        } else if (mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            Log.w("The sim card is not ready");
        } else {
            ret = mTelephonyManager.getSimOperator();

            if (ret.length() != 5) {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Takes the characters after the three-digit country code, so 46007 gives 07; returns null
     * whenever getSimOperator returns null.
     */
    public String getSimOperatorMNC() {
        String simOperator = getSimOperator();
        return TextUtils.isEmpty(simOperator) ? null : simOperator.substring(3);
    }

    public String getPhoneNumber() {	
        return mTelephonyManager == null ? null : mTelephonyManager.getLine1Number();
    }

    public String getSimId() {
        return mTelephonyManager == null ? null : mTelephonyManager.getSubscriberId();
    }

    public String getSimSerialNumber() {
        return mTelephonyManager == null ? null : mTelephonyManager.getSimSerialNumber();
    }

    /**
     * 获取网络类型：1-GPRS,2-EDGE,3-UMTS,4-CDMA,5-EVDO_0,6-EVDO_A,7-1xRTT,8-HSDPA,9-HSUPA,10-HSPA<br>
     * from {@link TelephonyManager}<br>
     * {@link TelephonyManager.NETWORK_TYPE_GPRS} ...
     */
    public int getNetworkType() {
        // Returns 0 when the telephony service is missing; otherwise returns the constant
        // TelephonyManager reports.
        return mTelephonyManager == null ? 0 : mTelephonyManager.getNetworkType();
    }

}
