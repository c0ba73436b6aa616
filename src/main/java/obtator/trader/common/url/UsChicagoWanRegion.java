/*
 * Region variant whose toString shows the translated "NA_Chicago" message instead of the
 * code-based translation used by Region; host matching and equality come from Region.
 */
package obtator.trader.common.url;

import obtator.ji18n.Messages;

class UsChicagoWanRegion extends Region {

    UsChicagoWanRegion(String argCode, String argDescription, String argHost, int argPort, boolean argInternal) {
        super(argCode, argDescription, argHost, argPort, argInternal);
    }
    
    @Override
    public String toString() {
        return Messages.translate("NA_Chicago"); //$NON-NLS-1$
    }

}
