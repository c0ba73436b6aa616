/*
 * Describes the login factors on offer: a password length, a soft token length, and an ordered
 * list of AuthToken choices with one selected entry. It is built either from a packed int or from
 * explicit values plus a token list. setDefaultOption moves the selection and getSelected reads
 * it. The packed-int constructor adds one token. The list constructor may leave the list empty,
 * and getSelected then throws from ArrayList.get.
 */
package obtator.jauthentication;

import java.util.ArrayList;
import java.util.List;

public class AuthConfig
{
    final private int passwordLength;
    final private int softTokenLength;
    private boolean allowLongPassword;
    private String userName;
    private String farmUserName;
    
    /**
     * getConfigItems returns this live list, so changes made by callers show up in later indexOf
     * and get calls.
     */
    private final List<AuthToken> configItems = new ArrayList<>();
    /**
     * Index into configItems; it starts at the first entry and only setDefaultOption changes it.
     */
    private int selectedIndex = 0;
    private boolean passwordOnly;
    
    public int getPasswordLength()
    {
        return passwordLength;
    }

    public int getSoftTokenLength()
    {
        return softTokenLength;
    }

    public boolean isAllowLongPassword()
    {
        return allowLongPassword;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getFarmUserName()
    {
        return farmUserName;
    }

    public List<AuthToken> getConfigItems()
    {
        return configItems;
    }

    public boolean isPasswordOnly()
    {
        return passwordOnly;
    }

    public void setAllowLongPassword(boolean allowLongPassword)
    {
        this.allowLongPassword = allowLongPassword;
    }

    public void setPasswordOnly(boolean passwordOnly)
    {
        this.passwordOnly = passwordOnly;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setFarmUserName(String farmUserName)
    {
        this.farmUserName = farmUserName;
    }

    void setDefaultOption(AuthToken defaultConfig) {
        // indexOf matches by equals, so an equal token counts even if it is a different object. A
        // token that is not found is only logged, and the previous selection stays.
        int index = configItems.indexOf(defaultConfig);
        if (index >= 0) {            
            selectedIndex = index;
        } else {
            AuthenticationHandler.LOGGER.info("AuthConfig.AuthConfig: attempt set {} which out of range {}", defaultConfig, configItems);
        }
    }
    // packed nibbles: password length, soft token length, token subtype
    public AuthConfig(int inputBits) {
        // Division binds before &, so each line takes one four-bit field: 0x2A5 gives password 5,
        // soft token 10 and subtype 2.
        this.passwordLength = inputBits/1 & 0xf;
        this.softTokenLength = inputBits/16 & 0xf;
        int subtype = inputBits/256 & 0xf;
        // The subtype becomes the only list entry, with 0 and an empty string for the token's
        // other two arguments.
        this.configItems.add(new AuthToken(subtype, 0, ""));
    }
    public AuthConfig(int passwordLength, int softTokenLength, List<AuthToken> tokens) {
        this.passwordLength = passwordLength;
        this.softTokenLength = softTokenLength;
        this.configItems.addAll(tokens);
    }
    /**
     * Returns true when at least one entry differs from AuthToken.EMPTY; an empty list, or one
     * holding only EMPTY entries, gives false.
     */
    public boolean hasOnlyPassword() {
        boolean has = false;
        for (AuthToken token:configItems) {
            if (AuthToken.EMPTY.equals(token))
                continue;
            else
                has = true;
        }
        return has;
    }
    public AuthToken getSelected()
    {
        // Throws IndexOutOfBoundsException when configItems is empty.
        return configItems.get(selectedIndex);
    }
    public int getSelectedPasswordLength() {
        // Reports the selected token's type, not the passwordLength field.
        return getSelected().getType();
    }
    @Override
    public String toString()
    {
        return "AuthConfig [pwd="+ passwordLength + ", soft="+ softTokenLength + this.configItems+" ,m_allowLongPwd=" + allowLongPassword + "]";
    }
}
