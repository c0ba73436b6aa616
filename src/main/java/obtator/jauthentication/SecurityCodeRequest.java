/*
 * Carries the settings a security code dialog is built from. Each setter returns this so calls
 * chain, and the getters read the fields back. The dialog kind checks are derived from dialogType,
 * while isAutoSend reads a field the constructor seeds from the white-label check.
 * findSelectableOption searches options for a workbench-type token.
 */
package obtator.jauthentication;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;

import obtator.jclient.login.LoginHelper;
import obtator.jutils.CollectionUtils;
import obtator.trader.common.tag.Tag;

/**
 * Settings for a security code dialog, built with chained setters.
 */
public class SecurityCodeRequest {
    private Tag accountInfo;
    private boolean primary;
    private boolean required;
    private boolean dismissible;

    private String message;
    private String subtitle;
    private BufferedImage icon;
    private List<AuthToken> options;
    private AuthToken defaultOption;
    private boolean showTimer;
    /**
     * Backs isAutoSend and setAutoSend; it does not back isSmsDialog, which reads dialogType
     * instead.
     */
    private boolean smsDialog;
    private boolean cancellable;

    /**
     * Defaults until set: 5 attempts, a resend limit of 5 and a code length of 3.
     */
    private int maxAttempts = 5;
    /**
     * Stored under this name but read and written as the resend limit by getResendLimit and
     * setResendLimit.
     */
    private int autoSend = 5;
    private int codeLength = 3;

    /**
     * GENERIC unless setDialogType changes it. isSmsDialog, isMobileAuthApp and isEmailAuthCode
     * each compare against it, so at most one of them is true.
     */
    private SecurityCodeDialogType dialogType = SecurityCodeDialogType.GENERIC;

    public Tag getAccountInfo() {
        return accountInfo;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public String getMessage() {
        return message;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public BufferedImage getIcon() {
        return icon;
    }

    public List<AuthToken> getOptions() {
        return options;
    }

    public AuthToken getDefaultOption() {
        return defaultOption;
    }

    public boolean isShowTimer() {
        return showTimer;
    }

    /**
     * True only for SMS_ONE_TIME_PASSCODE, whatever setAutoSend was given.
     */
    public boolean isSmsDialog() {
        return dialogType == SecurityCodeDialogType.SMS_ONE_TIME_PASSCODE;
    }

    public boolean isMobileAuthApp() {
        return dialogType == SecurityCodeDialogType.MOBILE_AUTH_APP;
    }

    public boolean isEmailAuthCode() { return dialogType == SecurityCodeDialogType.EMAIL_AUTH_CODE; }

    /**
     * Returns the smsDialog field, seeded by the constructor and replaced by setAutoSend.
     */
    public boolean isAutoSend() {
        return smsDialog;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public int getResendLimit() {
        return autoSend;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public SecurityCodeDialogType getDialogType() {
        return dialogType;
    }

    public SecurityCodeRequest setAccountInfo(Tag info) {
        this.accountInfo = info;
        return this;
    }

    public SecurityCodeRequest setPrimary(boolean primary) {
        this.primary = primary;
        return this;
    }

    public SecurityCodeRequest setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public SecurityCodeRequest setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        return this;
    }

    public SecurityCodeRequest setShowTimer(boolean showTimer) {
        this.showTimer = showTimer;
        return this;
    }

    public SecurityCodeRequest setMessage(String message) {
        this.message = message;
        return this;
    }

    public SecurityCodeRequest setSubtitle(String email) {
        this.subtitle = email;
        return this;
    }

    public SecurityCodeRequest setIcon(BufferedImage image) {
        this.icon = image;
        return this;
    }

    /**
     * The list reference is stored as given, so later changes to that list show through getOptions
     * and findSelectableOption.
     */
    public SecurityCodeRequest setOptions(List<AuthToken> options) {
        this.options = options;
        return this;
    }

    public SecurityCodeRequest setDefaultOption(AuthToken option) {
        this.defaultOption = option;
        return this;
    }

    public SecurityCodeRequest setAutoSend(boolean autoSms) {
        this.smsDialog = autoSms;
        return this;
    }

    public SecurityCodeRequest setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public SecurityCodeRequest setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
        return this;
    }

    public SecurityCodeRequest setResendLimit(int autoSend) {
        this.autoSend = autoSend;
        return this;
    }

    public SecurityCodeRequest setCodeLength(int codeLength) {
        this.codeLength = codeLength;
        return this;
    }

    /**
     * A null type makes all three dialog kind checks false.
     */
    public SecurityCodeRequest setDialogType(SecurityCodeDialogType  type) {
        this.dialogType = type;
        return this;
    }

    /**
     * With mode 0, auto-send starts as the inverse of LoginHelper.isInstall4jWhiteLabeled2(): true
     * for an install that is not white-labeled and false for one that is. setAutoSend can override
     * it later.
     */
    public SecurityCodeRequest() {
        int mode = AuthMessageBase.getMode();
        boolean whiteLabeled = LoginHelper.isInstall4jWhiteLabeled2();
        if (mode == 0) {
            whiteLabeled = !whiteLabeled;
        }
        smsDialog = whiteLabeled;
    }

    /**
     * With mode 0, returns null for an options list that CollectionUtils.isEmpty treats as empty.
     * Otherwise it returns any token passing AuthToken.isWorkbenchType, or null when none passes.
     * findAny does not promise the first match when several qualify.
     */
    public AuthToken findSelectableOption() {
        int mode;
        mode = AuthMessageBase.getMode();
        Object object = options;
        if (mode == 0) {
            if (CollectionUtils.isEmpty((Collection<?>)object)) {
                return null;
            }
            object = options.stream().filter( w -> (AuthToken.isWorkbenchType(w))).findAny().orElse(null);
        }
        return (AuthToken)object;
    }
}
