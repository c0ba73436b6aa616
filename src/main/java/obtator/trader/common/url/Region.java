/*
 * Defines the fixed set of server regions as constants, each with a code, description, host, port
 * and internal flag, and groups them into lists whose union is ALL_REGIONS. The constructor builds
 * a HostPattern only for gateway hosts. matchesHost tries an exact host match first and, outside
 * China mode, falls back to that pattern. Equality goes by code alone. toString looks up a
 * translation keyed on the code, while the WAN subclasses override it with their own message key
 * and CustomRegion overrides host matching.
 */
package obtator.trader.common.url;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import obtator.feature.configure.language.Translations;
import obtator.jutils.StringUtils;

public class Region {
    
    private static final String DEFAULT_HOST = "dcgw100";
    /**
     * Contains only DEFAULT_HOST, which the three Tallinn regions use as their host.
     */
    public static final Set<String> SPECIAL_HOSTS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(new String[] {DEFAULT_HOST}))) ;

    public static final Region AMERICA = new Region("us", "America", "ndc1.corpnet.example", 4000);
    public static final Region EUROPE = new Region("ch", "Europe", "zdc1.corpnet.example", 4000);
    public static final Region ASIA = new Region("hk", "Asia", "hdc1.corpnet.example", 4000);
    public static final Region CHINA = new Region("cn", "China", "mcgw1.corpnet-cn.example", 4000);
    /**
     * SATELLITE and INTERNAL share a host and port, but their codes differ, so equals treats them
     * as distinct regions.
     */
    public static final Region SATELLITE = new Region("stl", "Satellite", "entndc1.corpnet.example", 4000,  true);
    public static final Region INTERNAL = new Region("int", "Internal", "entndc1.corpnet.example", 4000,  true);
    public static final Region INTERNAL_ASIA =  new Region("inthk", "Internal-Asia", "hibmis101", 4000,  true);
    public static final Region INTERNAL_TALLINN =  new Region("inttlnprod", "Internal-Tallinn", DEFAULT_HOST, 4000,  true);
    public static final Region INTERNAL_SWITZERLAND =  new Region("intch", "Internal-Switzerland", "sibmis101", 4000,  true);
    public static final Region DEVELOPMENT = new Region("dev", "Development", "dev100", 4000,  true);
    public static final Region DEVELOPMENT_TALLINN =  new Region("inttln", "Development-Tallinn", DEFAULT_HOST, 4080,  true);
    public static final Region QA = new Region("qa", "QA", "ny5qa1", 4040,  true);
    public static final Region QA_TALLINN =  new Region("qatln", "QA-Tallinn", DEFAULT_HOST, 4040,  true);
    
    public static final Region USNY_WAN = new UsNyWanRegion("usnywan", "WAN (US NY)", "ndc1private.corpnet.example", 4000,  true);
    public static final Region US_CHICAGO_WAN = new UsChicagoWanRegion("uscgwan", "WAN (US CHICAGO)", "cdc1private.corpnet.example", 4000,  true);
    public static final Region EUROPE_WAN = new EuropeWanRegion("euwan", "WAN (EUROPE)", "zdc1private.corpnet.example", 4000,  true);
    public static final Region HONG_KONG_WAN = new HongKongWanRegion("hkwan", "WAN (ASIA HK)", "hdc1private.corpnet.example", 4000,  true);
    public static final Region SINGAPORE_WAN = new SingaporeWanRegion("sgwan", "WAN (ASIA SG)", "sdc1private.corpnet.example", 4000,  true);

    /**
     * CUSTOM is in none of the lists below, so it is not part of ALL_REGIONS.
     */
    public static final Region CUSTOM = new CustomRegion("usr", "Custom", "", 0);
    
    public static final List<Region> PRIMARY_REGIONS = Collections.unmodifiableList(Arrays.asList(new Region[] { AMERICA, EUROPE, ASIA, CHINA }));
    public static final List<Region> WAN_REGIONS = Collections.unmodifiableList(Arrays.asList(new Region[] { USNY_WAN, US_CHICAGO_WAN, EUROPE_WAN, HONG_KONG_WAN, SINGAPORE_WAN }));
    public static final List<Region> INTERNAL_REGIONS = Collections.unmodifiableList(Arrays.asList(new Region[] { INTERNAL, INTERNAL_ASIA, INTERNAL_SWITZERLAND,  INTERNAL_TALLINN, SATELLITE }));
    public static final List<Region> DEVELOPMENT_REGIONS = Collections.unmodifiableList(Arrays.asList(new Region[] { DEVELOPMENT, DEVELOPMENT_TALLINN, QA, QA_TALLINN }));
    /**
     * Assigned in the static block below, which runs after all of the list initializers above it.
     */
    public static final Collection<Region> ALL_REGIONS;
    public static final List<Region> TALLINN_REGIONS = Collections.unmodifiableList(Arrays.asList(new Region[] { INTERNAL_TALLINN, DEVELOPMENT_TALLINN, QA_TALLINN }));
    
    static {
        // LinkedHashSet keeps the insertion order: primary, then WAN, internal and development
        // regions; the Tallinn regions are already included through the internal and development
        // lists.
        Collection<Region> all = new LinkedHashSet<Region>();
        all.addAll(Region.PRIMARY_REGIONS);
        all.addAll(Region.WAN_REGIONS);
        all.addAll(Region.INTERNAL_REGIONS);
        all.addAll(Region.DEVELOPMENT_REGIONS);
        ALL_REGIONS = Collections.unmodifiableCollection(all);
    }

    private final String code;
    private final String description;
    private final String host;
    private final HostPattern hostPattern;
    private final int port;
    private final boolean internal;

    public String getCode() {
        return code;
    }

    public boolean isInternal() {
        return internal;
    }

    /**
     * Example: AMERICA gives "ndc1.corpnet.example:4000".
     */
    public String getHostAndPort() {
        return host + ":" + port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    Region(String argCode, String argDescription, String argHost, int argPort) {
        this(argCode, argDescription, argHost, argPort, false);
    }

    Region(String argCode, String argDescription, String argHost, int argPort, boolean argInternal) {
        code = argCode;
        description = argDescription;
        host = argHost;
        // EUROPE's "zdc1.corpnet.example" gets a pattern; AMERICA's host starts with "n", and bare
        // names such as "dev100" have no domain, so both get null.
        hostPattern = HostPattern.isGatewayHost(argHost) ? new HostPattern(argHost) : null;
        port = argPort;
        internal = argInternal;
    }

    public boolean matchesHost(String nameOrIpAddress) {
        boolean isNotChina = IbResourceUrl.isNotChina();
        // The argument must not be null. Example outside China mode: EUROPE does not equal-match
        // "zdc7.corpnet.example" but accepts it through its pattern, whereas AMERICA, having no
        // pattern, accepts only its exact host.
        boolean result = nameOrIpAddress.equals(host);
        if (isNotChina) {
            if (! result) {
                result = isNotChina ? (( hostPattern != null) && hostPattern.matchesHost(nameOrIpAddress)) : hostPattern.matchesHost(nameOrIpAddress);
            }
        }
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean isNotChina = IbResourceUrl.isNotChina();
        if (isNotChina) {
            Object objToTest = obj;
            
            if (objToTest == this) return true;
            obj = objToTest;
        }
        // Only the code is compared: two separate Region objects with code "us" are equal.
        boolean result = (obj instanceof Region);
        if (result) {
            result = StringUtils.isEqual(code, ((Region) obj).code);
        }
        return result;
    }

    
    @Override
    public String toString() {
        // Looks up the key "Region_" plus the code, for example "Region_us", and passes the
        // description along with it.
        return Translations.translate("Region_" + code, description); //$NON-NLS-1$
    }
    
}
