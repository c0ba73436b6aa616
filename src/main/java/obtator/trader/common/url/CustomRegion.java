/*
 * Region whose matchesHost accepts every name or address; Region.CUSTOM is built from it with an
 * empty host and port 0.
 */
package obtator.trader.common.url;

class CustomRegion extends Region {

    CustomRegion(String argCode, String argDescription, String argHost, int argPort) {
        super(argCode, argDescription, argHost, argPort);
    }

    @Override
    public boolean matchesHost(String nameOrIpAddress) {
        return true;
    }

}
