/*
 * Holds the numeric cmd values that reportBiLog builders post. In InterstitialManager, 20001 to
 * 20003 mark the slot-config request and its outcome, and 20004 and 20005 mark a single provider's
 * load and failure. 20008 marks a load that fails before any provider is tried.
 */
package com.ads.tuyooads.bi;

/**
 * The BI event ids that the ad SDK posts.
 */
public class ADBoxEventEnum {
    public static final int ADBOX_EVENT_ADS_SLOT_CONFIG_INT = 20001;
    public static final int ADBOX_EVENT_ADS_SLOT_CONFIG_INT_SUCCESS = 20002;
    public static final int ADBOX_EVENT_ADS_SLOT_CONFIG_INT_FAIL = 20003;
    public static final int ADBOX_EVENT_ADS_LOAD = 20004;
    public static final int ADBOX_EVENT_ADS_LOAD_FAIL = 20005;
    public static final int ADBOX_EVENT_ADS_LOAD_SUCCESS = 20006;
    public static final int ADBOX_EVENT_ADS_LOAD_STATUS_SUCCESS = 20007;
    public static final int ADBOX_EVENT_ADS_LOAD_STATUS_FAIL = 20008;
    public static final int ADBOX_EVENT_ADS_SHOW_SUCCESS = 20009;
    public static final int ADBOX_EVENT_ADS_SHOW_FAIL = 20010;
    public static final int ADBOX_EVENT_ADS_CLICK = 20011;
    public static final int ADBOX_EVENT_ADS_CLOSE = 20012;
}
