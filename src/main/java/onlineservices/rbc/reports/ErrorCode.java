/*
 * Defines the error codes reported for remote battery charging, each pairing a numeric id with a
 * text keyword, and translates incoming charging notifications into them. A notification is looked
 * up in one of two fixed tables, chosen by whether it is flagged as a start inhibit. A numeric id
 * is resolved by a linear scan over all constants. Both tables are built once during class
 * initialization and are never changed afterwards.
 */
package onlineservices.rbc.reports;

import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import onlineservices.rbc.LoggerUtil;

/**
 * The device which this application is running on shall send a VAR message which indicates the
 * status related to RBC within the error report. In order to comprehend the received error/warning
 * the code shall be translated into keywords. For this reason, the following table shall be used as
 * the reference.
 */
public enum ErrorCode {

    /**
     * Ids run from 1 to 56 in declaration order with no gaps or repeats, so forNumber finds at
     * most one match for any id. A repeated id would make the match forNumber returns arbitrary.
     * MonitoringErrorCodeComparator ranks codes by declaration order, so reordering constants
     * changes how it sorts them.
     */
    APP_RBC_FAILEDUNKNOWN (1, "App_RBC_FailedUnknown"),
    APP_RBC_FAILEDTIMEOUT (2, "App_RBC_FailedTimeout"),
    APP_RBC_FAILEDREJECTED (3, "App_RBC_FailedRejected"),
    APP_RBC_FAILEDSYNCHERROR (4, "App_RBC_FailedSynchError"),
    APP_RBC_FAILEDCLAMP15 (5, "App_RBC_FailedClamp15"),
    APP_RBC_FAILEDPLUGAUTOLOCK (6, "App_RBC_FailedPlugAutolock"),
    APP_RBC_FAILEDEXTPOWER (7, "App_RBC_FailedExtPower"),
    APP_RBC_FAILEDCONTROLDEVICE (8, "App_RBC_FailedControlDevice"),
    APP_RBC_FAILEDNOPARKINGPOS (9, "App_RBC_FailedNoParkingPos"),
    APP_RBC_FAILEDCONSERVATIONCHARGING (10, "App_RBC_FailedConservationCharging"),
    APP_RBC_FAILEDCHARGEPLUG (11, "APP_RBC_FailedChargePlug"),
    APP_RBC_FAILEDBATTERYTEMPERATURETOOLOW (12, "App_RBC_FailedBatteryTemperatureTooLow"),
    APP_RBC_FAILEDBATTERYTEMPERATURETOOLOWAWC (13, "App_RBC_FailedBatteryTemperatureTooLowAWC"),
    APP_RBC_FAILEDGENERALCONTROLAWC (14, "App_RBC_FailedGeneralControlAWC"),
    APP_RBC_FAILEDCHARGINGINTERNALAWC (15, "App_RBC_FailedChargingInternalAWC"),
    APP_RBC_FAILEDCHARGINGEXTERNALAWC (16, "App_RBC_FailedChargingExternalAWC"),
    APP_RBC_FAILEDMETALOBJECTDETECTEDAWC (17, "App_RBC_FailedMetalObjectDetectedAWC"),
    APP_RBC_FAILEDEXTPOWERAWC (18, "App_RBC_FailedExtPowerAWC"),
    APP_RBC_FAILEDNOPARKINGPOSAWC (19, "App_RBC_FailedNoParkingPosAWC"),

    APP_RBC_INHIBITEXTPOWER (20, "App_RBC_InhibitExtPower"),
    APP_RBC_INHIBITCONTROLDEVICE (21, "App_RBC_InhibitControlDevice"),
    APP_RBC_INHIBITNOPARKINGPOS (22, "App_RBC_InhibitNoParkingPos"),
    APP_RBC_INHIBITBATTERYTEMPERATURETOOLOW (23, "App_RBC_InhibitBatterytemperatureTooLow"),

    APP_RBC_FAILEDSYSTEMOFF (24, "App_RBC_FailedSystemOff"),
    APP_RBC_FAILEDBOTHFLAPSOPEN (25, "App_RBC_FailedBothFlapsOpen"),
    APP_RBC_FAILEDOVERTEMPSOCKET (26, "App_RBC_FailedOvertempSocket"),
    APP_RBC_FAILEDLOWEFFICENCY (27, "App_RBC_FailedLowEfficency"),
    APP_RBC_FAILEDCHARGEINFRASTRUCTURE (28, "App_RBC_FailedChargeInfrastructure"),
    APP_RBC_INHIBITOVERTEMPSOCKET (29, "App_RBC_InhibitOvertempSocket"),
    APP_RBC_INHIBITLOWEFFICENCY (30, "App_RBC_InhibitLowEfficency"),
    APP_RBC_INHIBITCHARGEINFRASTRUCTURE (31, "App_RBC_InhibitChargeInfrastructure"),
    APP_RBC_INHIBITCHARGEPLUG (32, "App_RBC_InhibitChargePlug"),

    APP_RBC_FAILEDPNCNOVALIDCONTRACT (33, "App_RBC_FailedPnCNoValidContract"),
    APP_RBC_FAILEDPNCCONTRACTOUTOFDATE (34, "App_RBC_FailedPnCContractOutOfDate"),
    APP_RBC_FAILEDPNCGENERALCONTRACTERROR (35, "App_RBC_FailedPnCGeneralContractError"),
    APP_RBC_FAILEDPNCNOVALIDCONTRACTEVSE (36, "App_RBC_FailedPnCNoValidContractEVSE"),

    APP_RBC_INHIBITPNCNOVALIDCONTRACT (37, "App_RBC_InhibitPnCNoValidContract"),
    APP_RBC_INHIBITPNCCONTRACTOUTOFDATE (38, "App_RBC_InhibitPnCContractOutOfDate"),
    APP_RBC_INHIBITPNCGENERALCONTRACTERROR (39, "App_RBC_InhibitPnCGeneralContractError"),
    APP_RBC_INHIBITPNCNOVALIDCONTRACTEVSE (40, "App_RBC_InhibitPnCNoValidContractEVSE"),

    APP_RBC_INFODELAYBATTCONDITION (41, "App_RBC_InfoDelayBattCondition"),
    APP_RBC_INFODELAYORU (42, "App_RBC_InfoDelayORU"),
    APP_RBC_INFOEXTENSIONOVERTEMP (43 , "App_RBC_InfoExtensionOvertemp"),
    APP_RBC_INFOEXTENSIONOBC (44, "App_RBC_InfoExtensionOBC"),
    APP_RBC_INFOEXTENSIONCLIMA (45, "App_RBC_InfoExtensionClima"),
    APP_RBC_INFOEXTENSIONBATTERYLIMIT (46, "App_RBC_InfoExtensionBatteryLimit"),
    APP_RBC_INFOEXTENSIONEMERGENCYCHARGE (47, "App_RBC_InfoExtensionEmergencyCharge"),
    APP_RBC_INFOREMAININGEMERGENCYCHARGE (48, "App_RBC_InfoRemainingEmergencyCharge"),
    APP_RBC_INFODCCHARGINGHASPRIO (49, "App_RBC_InfoDCChargingHasPrio"),
    APP_RBC_INFOCHARGERATERESTRICTIONCABLE (50, "App_RBC_InfoChargeRateRestrictionCable"),
    APP_RBC_INFOCHARGEFLAPUNLOCKOVERTEMP (51, "APP_RBC_InfoChargeFlapUnlockOvertemp"),
    APP_RBC_INFOBADINFRASTRUCTURE (52, "App_RBC_InfoBadInfrastructure"),
    APP_RBC_INFOPNCAUTHACTIVE (53, "App_RBC_InfoPnCAuthActive"),

    APP_RBC_WARNUNLOCKPLUGFAILED (54, "App_RBC_WarnUnlockPlugFailed"),
    APP_RBC_WARNUNLOCKPLUGOVERTEMP (55, "App_RBC_WarnUnlockPlugOvertemp"),
    APP_RBC_WARN2CHARGEPLUGS (56, "App_RBC_Warn2ChargePlugs");

    /**
     * ErrorReportGenerator sends the id as the report's error number and the description as its
     * error description.
     */
    private final int mId;
    private final String mDescription;

    /**
     * Static fields are initialized in textual order after every constant exists, so these table
     * builders can reference any constant. LOG is still null while they run and must not be used
     * inside them.
     */
    private static final Map<Notification.Value, ErrorCode> STANDARD_NOTIFICATIONS = Collections.unmodifiableMap(initializeStandardMapping());
    private static final Map<Notification.Value, ErrorCode> START_INHIBIT_NOTIFICATIONS = Collections.unmodifiableMap(initializeStartInhibitMapping());
    private static final Logger LOG = LoggerUtil.getLogger(ErrorCode.class);

    ErrorCode(int id, String description)
    {
        mId = id;
        mDescription = description;
    }

    public int getId()
    {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Checks every constant on each call. An id outside 1 to 56, such as 0 or 57, throws
     * IllegalArgumentException instead of returning null.
     */
    public static ErrorCode forNumber(int id)
    {
       return Arrays.stream(ErrorCode.values())
               .filter(e -> e.getId() == id)
               .findAny()
               .orElseThrow(() -> new IllegalArgumentException("Invalid id " + id));
    }

    /**
     * Maps 21 notification values for ordinary notifications. Several codes, such as
     * APP_RBC_FAILEDTIMEOUT and all warning codes, are not the target of any entry in either
     * table.
     */
    private static Map<Notification.Value, ErrorCode> initializeStandardMapping() {
        final Map<Notification.Value, ErrorCode> map = new HashMap<>();

        map.put(Notification.Value.DC_CHARGING_NOT_POSSIBLE, ErrorCode.APP_RBC_FAILEDUNKNOWN);
        map.put(Notification.Value.FAILED_BY_SUPPLY_VOLTAGE, ErrorCode.APP_RBC_FAILEDEXTPOWER);
        map.put(Notification.Value.FAILED_BY_GENERAL_ERROR, ErrorCode.APP_RBC_FAILEDCONTROLDEVICE);
        map.put(Notification.Value.FAILED_BY_ELECTRIC_PARK_BRAKE, ErrorCode.APP_RBC_FAILEDNOPARKINGPOS);
        map.put(Notification.Value.FAILED_CHARGE_PLUG, ErrorCode.APP_RBC_FAILEDCHARGEPLUG);
        map.put(Notification.Value.FAILED_BY_BATTERY_TEMPERATURE, ErrorCode.APP_RBC_FAILEDBATTERYTEMPERATURETOOLOW);
        map.put(Notification.Value.FAILED_BY_OVERTEMPERATURE_OF_CHARGING_SOCKET, ErrorCode.APP_RBC_FAILEDOVERTEMPSOCKET);
        map.put(Notification.Value.FAILED_DUE_TO_LOW_CHARGING_EFFICIENCY, ErrorCode.APP_RBC_FAILEDLOWEFFICENCY);
        map.put(Notification.Value.FAILED_DUE_TO_CHARGING_INFRASTRUCTURE, ErrorCode.APP_RBC_FAILEDCHARGEINFRASTRUCTURE);
        map.put(Notification.Value.PNC_NO_VALID_CONTRACT, ErrorCode.APP_RBC_FAILEDPNCNOVALIDCONTRACT);
        map.put(Notification.Value.PNC_CONTRACT_OUT_OF_DATE, ErrorCode.APP_RBC_FAILEDPNCCONTRACTOUTOFDATE);
        map.put(Notification.Value.PNC_GENERAL_CONTRACT_ERROR, ErrorCode.APP_RBC_FAILEDPNCGENERALCONTRACTERROR);
        map.put(Notification.Value.PNC_NO_VALID_CONTRACT_AT_THIS_EVSE, ErrorCode.APP_RBC_FAILEDPNCNOVALIDCONTRACTEVSE);
        map.put(Notification.Value.CHARGE_START_DELAY_DUE_TO_CONDITIONING_OF_BATTERY, ErrorCode.APP_RBC_INFODELAYBATTCONDITION);
        map.put(Notification.Value.CHARGE_START_DELAY_DUE_TO_ORU, ErrorCode.APP_RBC_INFODELAYORU);
        map.put(Notification.Value.EXTENSION_OF_CHARGING_TIME_BY_USER_DUE_TO_CLIMA, ErrorCode.APP_RBC_INFOEXTENSIONCLIMA);
        map.put(Notification.Value.EXTENSION_OF_CHARGING_TIME_DUE_TO_BATTERYLIMIT, ErrorCode.APP_RBC_INFOEXTENSIONBATTERYLIMIT);
        map.put(Notification.Value.EXTENSION_OF_CHARGING_TIME_DUE_TO_EMERGENCY_CHARGE, ErrorCode.APP_RBC_INFOEXTENSIONEMERGENCYCHARGE);
        map.put(Notification.Value.CHARGERATE_RESTRICTED_DUE_TO_CHARGE_CABLE, ErrorCode.APP_RBC_INFOCHARGERATERESTRICTIONCABLE);
        map.put(Notification.Value.CHARGE_FLAT_NOT_UNLOCKED_DUE_TO_OVERTEMPERATURE_OF_CHARGING_SOCKET, ErrorCode.APP_RBC_INFOCHARGEFLAPUNLOCKOVERTEMP);
        map.put(Notification.Value.BAD_CHARGE_INFRASTRUCTURE, ErrorCode.APP_RBC_INFOBADINFRASTRUCTURE);

        return map;
    }

    /**
     * Holds the 12 values that have an inhibit counterpart. Each key also appears in the standard
     * table, mapped there to the matching failed code. For example, FAILED_BY_SUPPLY_VOLTAGE gives
     * APP_RBC_INHIBITEXTPOWER (20) here and APP_RBC_FAILEDEXTPOWER (7) there. Standard-only values
     * such as DC_CHARGING_NOT_POSSIBLE give an empty result when the notification is flagged as a
     * start inhibit.
     */
    private static Map<Notification.Value, ErrorCode> initializeStartInhibitMapping() {
        final Map<Notification.Value, ErrorCode> map = new HashMap<>();

        map.put(Notification.Value.FAILED_BY_SUPPLY_VOLTAGE, ErrorCode.APP_RBC_INHIBITEXTPOWER);
        map.put(Notification.Value.FAILED_BY_GENERAL_ERROR, ErrorCode.APP_RBC_INHIBITCONTROLDEVICE);
        map.put(Notification.Value.FAILED_BY_ELECTRIC_PARK_BRAKE, ErrorCode.APP_RBC_INHIBITNOPARKINGPOS);
        map.put(Notification.Value.FAILED_BY_BATTERY_TEMPERATURE, ErrorCode.APP_RBC_INHIBITBATTERYTEMPERATURETOOLOW);
        map.put(Notification.Value.FAILED_BY_OVERTEMPERATURE_OF_CHARGING_SOCKET, ErrorCode.APP_RBC_INHIBITOVERTEMPSOCKET);
        map.put(Notification.Value.FAILED_DUE_TO_LOW_CHARGING_EFFICIENCY, ErrorCode.APP_RBC_INHIBITLOWEFFICENCY);
        map.put(Notification.Value.FAILED_DUE_TO_CHARGING_INFRASTRUCTURE, ErrorCode.APP_RBC_INHIBITCHARGEINFRASTRUCTURE);
        map.put(Notification.Value.FAILED_CHARGE_PLUG, ErrorCode.APP_RBC_INHIBITCHARGEPLUG);
        map.put(Notification.Value.PNC_NO_VALID_CONTRACT, ErrorCode.APP_RBC_INHIBITPNCNOVALIDCONTRACT);
        map.put(Notification.Value.PNC_CONTRACT_OUT_OF_DATE, ErrorCode.APP_RBC_INHIBITPNCCONTRACTOUTOFDATE);
        map.put(Notification.Value.PNC_GENERAL_CONTRACT_ERROR, ErrorCode.APP_RBC_INHIBITPNCGENERALCONTRACTERROR);
        map.put(Notification.Value.PNC_NO_VALID_CONTRACT_AT_THIS_EVSE, ErrorCode.APP_RBC_INHIBITPNCNOVALIDCONTRACTEVSE);

        return map;
    }

    /**
     * The notification itself must not be null, because getValue and getAdditionalInformation are
     * called on it directly.
     */
    public static Optional<ErrorCode> forNotification(Notification notification){
        final Notification.Value value = notification.getValue();
        final Notification.AdditionalInformation additionalInformation = notification.getAdditionalInformation();
        final Map<Notification.Value, ErrorCode> notificationToErrorCodeMapping;

        // Only START_INHIBIT selects the inhibit table. Any other additional information,
        // including null, falls back to the standard table.
        if(additionalInformation == Notification.AdditionalInformation.START_INHIBIT){
            LOG.debug("Start inhibit notification. Error code value: " + value);
            notificationToErrorCodeMapping = START_INHIBIT_NOTIFICATIONS;
        } else {
            LOG.debug("Standard notification. Error code value: " + value);
            notificationToErrorCodeMapping = STANDARD_NOTIFICATIONS;
        }
        // A value missing from the chosen table, or a null value, yields an empty Optional rather
        // than an exception.
        return Optional.ofNullable(notificationToErrorCodeMapping.get(value));
    }
}
