package com.cysadex.pjsip;

import java.io.Serializable;

import max.CrmService;

/**
 * Provisioning (PPS) data for the SIP and IM services, as parsed from the PPS server's XML and
 * stored by PpsDataStore (serialized) and handed to PJSUA.
 */
public final class PPSData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Which DIVERSION header of an incoming call is shown as the redirecting party. */
    public enum RedirectionEnum { NONE, FIRST_DIVERSION, LATEST_DIVERSION }

    /** //network/domain: the SIP domain, used in call and transfer URIs. */
    public String domain;
    /** //network/outboundProxy. */
    public String outboundProxy;
    /** //network/username. */
    public String userName;
    /** //network/authUsername. */
    public String authUserName;
    /** //network/sipPassword. */
    public String sipPassword;
    public String imDomain;
    public String imDomainSslPins;
    /** Seconds a registration lasts. */
    public int registerTimeout;
    /** Seconds after midnight at which the data is fetched again. */
    public int ppsRefreshTime;
    public String[] wifiCodecs = new String[0];
    public String[] cellCodecs = new String[0];
    public boolean metaQREnabled;
    public boolean allowCellVoip;
    public boolean userCanSetAllowCellVoip;
    public boolean userCanSetPrimaryPhone;
    public boolean primaryPhoneSetting;
    public boolean requirePasswordByDefaultForScheduledMeetings;
    public boolean sendDeclineOnCallRejection;
    public RedirectionEnum redirectionToDisplay = RedirectionEnum.NONE;
    public CrmService[] crmServices;

    /** Registration needs at least the SIP domain and user name. */
    public boolean isValid() {
        return domain != null && !domain.isEmpty() && userName != null && !userName.isEmpty();
    }
}
