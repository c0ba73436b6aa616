/*
 * Builds a ResolvedPallet from whatever pallet ThemeManager reports as current secondary at
 * construction.
 */
package obtator.jtscomponents.plaf;

/**
 * The pallet an ActiveDefault entry yields: a snapshot of the current secondary pallet at lookup.
 */
class PalletDefaults extends ResolvedPallet {
    PalletDefaults(ActiveDefault source) {
        super(ThemeManager.currentSecondaryPallet());
    }
}
