/*
 * Carries one request or answer of the login flow as an immutable name, four flags and an optional
 * payload. The shorter constructors chain into the six-argument one, filling flagG, payload and
 * flagH with false, null and false. The version constants are payload values, and
 * hasSoftTokenVersion tests the payload against one of them.
 */
package obtator.jauthentication;

import static obtator.jutils.CommonUtils.equalsSafe;

public class AuthRequest
{
    public static final int MAX_PASSWORD_VERSION = 1999;
    public static final int SOFT_TOKEN_VERSION = 2099;
    public static final int TWS_RO_VERSION = 2199;

    private final String name;
    private final boolean flagE;
    private final boolean flagF;
    private final boolean flagG;
    private final boolean flagH;
    private final Object payload;
    /**
     * @return the name
     */
    public final String getName()
    {
        return name;
    }
    /**
     * @return the flagE
     */
    public final boolean isFlagE()
    {
        return flagE;
    }
    /**
     * @return the flagF
     */
    public final boolean isFlagF()
    {
        return flagF;
    }
    /**
     * @return the flagG
     */
    public final boolean isFlagG()
    {
        return flagG;
    }
    /**
     * @return the flagH
     */
    public final boolean isFlagH()
    {
        return flagH;
    }
    /**
     * @return the payload
     */
    public final Object getPayload()
    {
        return payload;
    }

    public final boolean hasSoftTokenVersion() {
        // The int constant is boxed to an Integer before equalsSafe compares it with the payload.
        return equalsSafe(payload, SOFT_TOKEN_VERSION);
    }

    public AuthRequest(String name, boolean flagE, boolean flagF)
    {
        this(name, flagE, flagF, false);
    }
    public AuthRequest(String name, boolean flagE, boolean flagF, boolean flagG)
    {
        this(name, flagE, flagF, flagG, null, false);
    }
    public AuthRequest(String name, boolean flagE, boolean flagF, boolean flagG, Object payload)
    {
        this(name, flagE, flagF, flagG, payload, false);
    }
    /**
     * Mind the parameter order: payload comes before flagH here, unlike the field order.
     */
    public AuthRequest(String name, boolean flagE, boolean flagF, boolean flagG, Object payload, boolean flagH)
    {
        super();
        this.name = name;
        this.flagE = flagE;
        this.flagF = flagF;
        this.flagG = flagG;
        this.payload = payload;
        this.flagH = flagH;
    }

}
