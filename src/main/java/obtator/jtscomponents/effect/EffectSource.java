/*
 * Factory interface for the effect shown around a focused component.
 */
package obtator.jtscomponents.effect;

/**
 * Registered under "FloatingFocus.effectFactory"; builds the effect shown around a focused component.
 */
public interface EffectSource {
    Effect createEffect();
}
