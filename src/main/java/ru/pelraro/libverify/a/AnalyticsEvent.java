/*
 * Defines the fixed set of analytics event constants that EventReporter.reportEvent takes, either
 * alone or with a map of extra string key-value pairs.
 */
package ru.pelraro.libverify.a;

/**
 * Each constant's name() is its identifier exactly as written, including underscores and case, and
 * ordinal() follows declaration order, so renaming or reordering constants changes those values.
 */
public enum AnalyticsEvent {
    /**
     * This constant has ordinal 0, and each later one is one higher, so
     * Instance_Alien_Sms_Intercepted, the forty-fourth constant, has ordinal 43.
     */
    Verification_Started,
    Verification_Completed,
    Verification_Ivr_Requested,
    Verification_Cancelled,
    Verification_Completed_Background,
    Verification_Switched_Background,
    Verification_NewSmsCode_Requested,
    PushNotification_Received,
    PushNotification_Completed,
    PushNotification_StatusSubmitted,
    PushNotification_ServerCompleted,
    PushNotification_Duplication,
    NotificationPopup_ConfirmClicked,
    NotificationHistory_ShortcutCreated,
    NotificationHistory_Erased,
    NotificationHistory_Opened,
    NotificationHistory_Requested,
    NotificationHistory_Added,
    NotificationPopup_SettingsOpened,
    NotificationPopup_Dismissed,
    NotificationPopup_FullScreenOpened,
    NotificationPopup_EqualSmsReceived,
    Settings_ReportReuseClicked,
    Settings_TemporaryBlockClicked,
    PushToken_Received,
    PushToken_Refresh,
    PushToken_FailedToObtain,
    PushToken_ServiceError,
    InitialVerification_Received,
    Server_Failure,
    Server_Switched_To_Next_Api_Host,
    Server_Client_Failure,
    Server_Api_Host_Overridden,
    API_Request_Failure,
    Instance_Reset,
    PhoneChecker_New_Check_Started,
    Instance_Soft_SignOut,
    Check_Account_Started,
    Check_Account_Completed,
    Check_Application_Completed,
    Session_Call_Info_Received,
    Instance_Fetcher_Started,
    Instance_Fetcher_Stopped,
    Instance_Alien_Sms_Intercepted,
}
