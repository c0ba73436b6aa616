/*
 * Region variant whose toString shows the translated "Europe" message instead of the code-based
 * translation used by Region; host matching and equality come from Region.
 */
package obtator.trader.common.url;

import obtator.ji18n.Messages;

class EuropeWanRegion extends Region {

    EuropeWanRegion(String argCode, String argDescription, String argHost, int argPort, boolean argInternal) {
        super(argCode, argDescription, argHost, argPort, argInternal);
    }

    @Override
    public String toString() {
        return Messages.translate("Europe"); //$NON-NLS-1$
    }

}
