/*
 * Supplies a new PalletDefaults, built with this object, each time UIDefaults resolves the entry
 * holding it.
 */
package obtator.jtscomponents.plaf;

import javax.swing.UIDefaults;

class ActiveDefault implements UIDefaults.ActiveValue {
    @Override
    public Object createValue(UIDefaults defaults) {
        return new PalletDefaults(this);
    }
}
