/*
 * Builds a FocusGlowEffect tied to whatever theme ThemeManager.current() returns at call time,
 * passing six fixed integer settings that FocusGlowEffect interprets.
 */
package obtator.jtscomponents.plaf;

import obtator.jtscomponents.effect.Effect;
import obtator.jtscomponents.effect.EffectSource;
import obtator.jtscomponents.effect.FocusGlowEffect;

class EffectProvider implements EffectSource {
    @Override
    public Effect createEffect() {
        return new FocusGlowEffect(
                ThemeManager.current(),
                1,
                2,
                2,
                5,
                3,
                3
        );
    }
}
