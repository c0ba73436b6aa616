/*
 * Holds the data a switch-style check box is painted from. Schema groups the colours of one look.
 * State picks the knob position, the on/off label and which track colours of a Schema apply.
 * Settings bundles the Schemas for each interaction look. State reads Schema's private fields
 * directly, which Java allows between nested classes of one top-level class.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;

/**
 * States, colour schemas and settings of the on/off switch check boxes.
 */
public final class AbstractOnOffCheckBox {

    private AbstractOnOffCheckBox() {
    }

    /**
     * Colours of one look of the switch: track (upper and lower half, on and off), knob and text.
     */
    public static final class Schema {
        private final Color bgOnUpper;
        private final Color bgOnLower;
        private final Color bgOffUpper;
        private final Color bgOffLower;
        private final Color selector;
        private final Color selectorBorder;
        private final Color text;
        private final boolean pointerShadow;

        /**
         * The upper and lower halves get the same colour, so a Schema built here always has a
         * uniform track.
         */
        public Schema(Color bgOn, Color bgOff, Color selector, Color selectorBorder, Color text, boolean pointerShadow) {
            this.bgOnUpper = bgOn;
            this.bgOnLower = bgOn;
            this.bgOffUpper = bgOff;
            this.bgOffLower = bgOff;
            this.selector = selector;
            this.selectorBorder = selectorBorder;
            this.text = text;
            this.pointerShadow = pointerShadow;
        }

        /**
         * The knob and text colours don't depend on the state, unlike the track colours reached
         * through State.
         */
        public Color colorSelector() {
            return selector;
        }

        public Color colorText() {
            return text;
        }

        public boolean drawPointershadow() {
            return pointerShadow;
        }
    }

    /**
     * Switch states. Knob position: 2 left, 0 middle, 4 right; on text shows right of a left knob.
     */
    public enum State {
        /**
         * PRESSED draws neither the on label nor the off label.
         */
        UNSELECTED(4, false), SELECTED(2, true), PRESSED(0, false);

        private final int switchPosition;
        private final boolean on;

        State(int switchPosition, boolean on) {
            this.switchPosition = switchPosition;
            this.on = on;
        }

        public int switchPosition() {
            return switchPosition;
        }

        public boolean drawOn() {
            return this == SELECTED;
        }

        public boolean drawOff() {
            return this == UNSELECTED;
        }

        /**
         * The track colour depends only on the on flag: SELECTED takes the Schema's on colours,
         * and UNSELECTED and PRESSED take the off colours.
         */
        public Color colorBgUpper(Schema schema) {
            return on ? schema.bgOnUpper : schema.bgOffUpper;
        }

        public Color colorBgLower(Schema schema) {
            return on ? schema.bgOnLower : schema.bgOffLower;
        }

        /**
         * The knob border is the same in every state; only the Schema the caller chooses changes
         * it.
         */
        public Color colorSelectorBorder(Schema schema) {
            return schema.selectorBorder;
        }
    }

    /**
     * The schemas used for the normal, hover, pressed and disabled looks.
     */
    public enum Settings {
        /** Flat blue/grey switch with a white knob; selected puts the knob on the right. */
        FLAT_SSL(new Schema(new Color(6, 123, 196), new Color(0xCC, 0xCC, 0xCC), Color.WHITE, new Color(0xDD, 0xDD, 0xDD), Color.WHITE, false),
                new Schema(new Color(38, 143, 210), new Color(0xD8, 0xD8, 0xD8), Color.WHITE, new Color(0xEE, 0xEE, 0xEE), Color.WHITE, false),
                null,
                new Schema(new Color(150, 190, 220), new Color(0xE4, 0xE4, 0xE4), new Color(0xF4, 0xF4, 0xF4), new Color(0xE4, 0xE4, 0xE4), Color.WHITE, false),
                true);

        /**
         * FLAT_SSL passes null as its pressed Schema, so pressedSchema() returns null for it and a
         * caller must handle that.
         */
        private final Schema defaultSchema;
        /**
         * lightSchema holds the hover look. For FLAT_SSL the on track goes from 6,123,196 by
         * default to 38,143,210.
         */
        private final Schema lightSchema;
        private final Schema pressedSchema;
        private final Schema disabledSchema;
        /**
         * Stored as given; FLAT_SSL sets it to true.
         */
        private final boolean reverseOnOffPosition;

        Settings(Schema defaultSchema, Schema lightSchema, Schema pressedSchema, Schema disabledSchema, boolean reverseOnOffPosition) {
            this.defaultSchema = defaultSchema;
            this.lightSchema = lightSchema;
            this.pressedSchema = pressedSchema;
            this.disabledSchema = disabledSchema;
            this.reverseOnOffPosition = reverseOnOffPosition;
        }

        public Schema defaultSchema() {
            return defaultSchema;
        }

        public Schema lightSchema() {
            return lightSchema;
        }

        public Schema pressedSchema() {
            return pressedSchema;
        }

        public Schema disabledSchema() {
            return disabledSchema;
        }

        public boolean reverseOnOffPosition() {
            return reverseOnOffPosition;
        }
    }
}
