/*
 * Holds one shared BundleTag per launcher message. Each tag is built once, when the class first
 * loads, from its bundle key string. A field name and its key need not match: TITLE carries
 * "Passkey_title" and CAPTION_TITLE carries "Login_caption", so look a text up by the string, not
 * by the field name. Every constant is a single static instance, so code may compare tags by
 * identity. Changing a key string changes which bundle entry is shown, and every bundle must then
 * carry the new key.
 */
package obtator.trader.common.tag;

/**
 * The message tags of the launcher, each a key of the language bundle. {@link DefaultBaseTagFactory}
 * finds them by key.
 */
public final class MessageTags {

    /**
     * The class only holds constants and is never instantiated.
     */
    private MessageTags() {
    }

    /**
     * OK and OK_BUTTON, and likewise the two Cancel keys, are separate keys. A button and a plain
     * label can therefore carry different texts for the same word.
     */
    public static final BundleTag OK = new BundleTag("OK");
    public static final BundleTag CANCEL = new BundleTag("Cancel");
    public static final BundleTag CLOSE = new BundleTag("Close");
    public static final BundleTag HELP = new BundleTag("Help");
    public static final BundleTag OK_BUTTON = new BundleTag("OK_button");
    public static final BundleTag CANCEL_BUTTON = new BundleTag("Cancel_button");
    public static final BundleTag CANCEL_CAPTION = new BundleTag("Cancel_caption");
    public static final BundleTag CONFIRM = new BundleTag("Confirm");
    /**
     * These are passkey keys despite the general field names. PASSKEY_DIALOG_TITLE and
     * PASSKEY_TITLE below use further, different keys.
     */
    public static final BundleTag TITLE = new BundleTag("Passkey_title");
    public static final BundleTag PROMPT = new BundleTag("Passkey_prompt");
    public static final BundleTag AUTHENTICATE = new BundleTag("Authenticate");
    public static final BundleTag LOADING = new BundleTag("Loading");
    public static final BundleTag ON = new BundleTag("On");
    public static final BundleTag OFF = new BundleTag("Off");
    public static final BundleTag MORE = new BundleTag("More");
    public static final BundleTag LESS = new BundleTag("Less");
    /**
     * LOGIN_FAILED maps to Login_failed_title, a title key, not a message body.
     */
    public static final BundleTag TAGLINE = new BundleTag("Tagline");
    public static final BundleTag CAPTION_TITLE = new BundleTag("Login_caption");
    public static final BundleTag LOGIN_NOTICE = new BundleTag("Login_notice");
    public static final BundleTag LOGIN_HELP = new BundleTag("Login_help");
    public static final BundleTag LOGIN_FAILED = new BundleTag("Login_failed_title");
    /**
     * The ARM version notice has a separate title key and message key.
     */
    public static final BundleTag ARM_VERSION_TITLE = new BundleTag("Arm_version_title");
    public static final BundleTag ARM_VERSION_MESSAGE = new BundleTag("Arm_version_message");
    /**
     * These lower-case fields are ordinary public constants like the rest. Their names are part of
     * the class's public surface, so renaming one means changing every caller.
     */
    public static final BundleTag toggledTip = new BundleTag("Toggled_tip");
    public static final BundleTag untoggledTip = new BundleTag("Untoggled_tip");
    public static final BundleTag linkTag = new BundleTag("No_isp_link");
    public static final BundleTag defaultProductName = new BundleTag("Default_product_name");
    public static final BundleTag secondFactorLabel = new BundleTag("Second_factor_label");
    public static final BundleTag backTooltip = new BundleTag("Back_tooltip");
    public static final BundleTag readOnlyActionName = new BundleTag("Read_only_action");
    public static final BundleTag readOnlyNoticeText = new BundleTag("Read_only_notice");
    public static final BundleTag appNameFormat = new BundleTag("App_name_format");
    /**
     * Reconnect texts: a button caption, a title, and a main and a secondary message, each its own
     * key.
     */
    public static final BundleTag RECONNECT = new BundleTag("Reconnect");
    public static final BundleTag RECONNECT_TITLE = new BundleTag("Reconnect_title");
    public static final BundleTag RECONNECT_MESSAGE = new BundleTag("Reconnect_message");
    public static final BundleTag RECONNECT_MESSAGE_SECONDARY = new BundleTag("Reconnect_message_secondary");
    /**
     * The READ_ONLY_ keys are separate entries, so the read-only wording can differ from the
     * normal competition wording.
     */
    public static final BundleTag COMPETITION_TITLE = new BundleTag("Competition_title");
    public static final BundleTag COMPETITION_MESSAGE = new BundleTag("Competition_message");
    public static final BundleTag CONTINUE_LOGIN_CAPTION = new BundleTag("Continue_login");
    public static final BundleTag CONTINUE_RECONNECT_CAPTION = new BundleTag("Continue_reconnect");
    public static final BundleTag READ_ONLY_COMPETITION_TITLE = new BundleTag("Read_only_competition_title");
    public static final BundleTag READ_ONLY_COMPETITION_MESSAGE = new BundleTag("Read_only_competition_message");
    public static final BundleTag READ_ONLY_CONTINUE_CAPTION = new BundleTag("Read_only_continue");
    public static final BundleTag SWITCH_RO_TO_RW_CAPTION = new BundleTag("Switch_ro_to_rw");
    public static final BundleTag SWITCHED_RO_TO_RW_MESSAGE = new BundleTag("Switched_ro_to_rw_message");
    /**
     * DETAILS_LINE uses the key Competition_details, which places it with the competition texts
     * above.
     */
    public static final BundleTag DETAILS_LINE = new BundleTag("Competition_details");
    /**
     * Five hot-backup status keys, one for each state named in the key: unknown, up, up but
     * untrusted, down and unavailable.
     */
    public static final BundleTag HOT_BACKUP_UNKNOWN = new BundleTag("Hot_backup_unknown");
    public static final BundleTag HOT_BACKUP_UP = new BundleTag("Hot_backup_up");
    public static final BundleTag HOT_BACKUP_UP_UNTRUSTED = new BundleTag("Hot_backup_up_untrusted");
    public static final BundleTag HOT_BACKUP_DOWN = new BundleTag("Hot_backup_down");
    public static final BundleTag HOT_BACKUP_UNAVAILABLE = new BundleTag("Hot_backup_unavailable");
    /**
     * SSO failure texts, with distinct keys for unavailable, a generic error and a failed link.
     */
    public static final BundleTag SSO_UNAVAILABLE = new BundleTag("Sso_unavailable");
    public static final BundleTag SSO_ERROR = new BundleTag("Sso_error");
    public static final BundleTag SSO_LINK_FAILED = new BundleTag("Sso_link_failed");
    /**
     * SMS_TITLE, SMS_DIALOG_MESSAGE and SMS_CODE_FIELD are keys separate from the instruction and
     * prompt lines, so each can be worded on its own.
     */
    public static final BundleTag CHANGE_DEVICE = new BundleTag("Change_device");
    public static final BundleTag SMS = new BundleTag("Sms");
    public static final BundleTag VOICE = new BundleTag("Voice");
    public static final BundleTag SMS_TITLE = new BundleTag("Sms_title");
    public static final BundleTag SMS_DIALOG_MESSAGE = new BundleTag("Sms_dialog_message");
    public static final BundleTag SMS_CODE_FIELD = new BundleTag("Sms_code_field");
    public static final BundleTag SMS_INSTRUCTION = new BundleTag("Sms_instruction");
    public static final BundleTag SMS_NOTICE_FORMAT = new BundleTag("Sms_notice_format");
    public static final BundleTag SMS_TARGET_FORMAT = new BundleTag("Sms_target_format");
    public static final BundleTag SMS_SUPPORT_LINK = new BundleTag("Sms_support_link");
    public static final BundleTag SMS_PASSCODE_PROMPT = new BundleTag("Sms_passcode_prompt");
    public static final BundleTag REQUEST_NEW_CODE = new BundleTag("Request_new_code");
    public static final BundleTag USER_NAME_FORMAT = new BundleTag("User_name_format");
    public static final BundleTag INPUT_TITLE = new BundleTag("Input_title");
    public static final BundleTag SECURITY_CODE_PROMPT = new BundleTag("Security_code_prompt");
    public static final BundleTag MOBILE_AUTH_APP_PROMPT = new BundleTag("Mobile_auth_app_prompt");
    public static final BundleTag EMAIL_AUTH_CODE_PROMPT = new BundleTag("Email_auth_code_prompt");
    public static final BundleTag NOTIFICATION_STATUS = new BundleTag("Notification_status");
    public static final BundleTag NOTIFICATION_TITLE = new BundleTag("Notification_title");
    public static final BundleTag NOTIFICATION_INSTRUCTION = new BundleTag("Notification_instruction");
    /**
     * PASSKEY_TITLE uses Passkey_page_title, so it is not the same entry as TITLE above
     * (Passkey_title).
     */
    public static final BundleTag PASSKEY_DIALOG_TITLE = new BundleTag("Passkey_dialog_title");
    public static final BundleTag PASSKEY_TITLE = new BundleTag("Passkey_page_title");
    public static final BundleTag PASSKEY_AUTHENTICATING = new BundleTag("Passkey_authenticating");
    public static final BundleTag PASSKEY_ERROR_DURING_AUTH = new BundleTag("Passkey_error");
    public static final BundleTag PASSKEY_AUTH_FAILED = new BundleTag("Passkey_failed");
    public static final BundleTag ACCOUNT_SELECTION_MESSAGE = new BundleTag("Account_selection_message");
    public static final BundleTag ACCOUNT_SELECTION_INFO = new BundleTag("Account_selection_info");
    public static final BundleTag ACCOUNT_TOOLTIP = new BundleTag("Account_tooltip");
    public static final BundleTag RESET_AUTHENTICATION = new BundleTag("Reset_authentication");
    public static final BundleTag DEVICE_TYPE = new BundleTag("Device_type");
    public static final BundleTag PLATFORM_NAME = new BundleTag("Platform_name");
    public static final BundleTag SECURITY_DEVICE_MESSAGE = new BundleTag("Security_device_message");
    /**
     * This is the tag CookbookMode.checkCanConnectURL returns when a mode refuses an address.
     */
    public static final BundleTag URL_NOT_ALLOWED = new BundleTag("Url_not_allowed");
}
