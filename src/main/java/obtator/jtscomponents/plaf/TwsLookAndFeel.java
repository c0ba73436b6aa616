/*
 * Builds a look and feel on MetalLookAndFeel. It replaces the Metal UI delegates for buttons,
 * toggle buttons, combo boxes, check boxes, radio buttons, text components, labels and tooltips
 * with Launcher classes. It also registers an EffectProvider under "FloatingFocus.effectFactory"
 * and adds two keyboard icons. When StringUtils.isMac() is true, it rebuilds each focusInputMap
 * entry with added meta-key editing and navigation bindings. Metal calls the two init overrides
 * while building the defaults table, so they run after the Metal entries exist. Loading the class
 * also sets an AWT system property.
 */
package obtator.jtscomponents.plaf;

import java.beans.PropertyChangeListener;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.modern.LauncherModernRoundedButtonUI;
import obtator.jutils.StringUtils;
import obtator.trader.common.KeyboardIcons;

/**
 * contains definitions for the TWS Launcher Look & Feel extentions.
 */
public class TwsLookAndFeel extends MetalLookAndFeel {

    private static final Logger logger = LogManager.getLogger(TwsLookAndFeel.class);

    public static PropertyChangeListener propertyChangeListener;

    public static final String className = TwsLookAndFeel.class.getName();

    static {
        // Runs once, when the class is first initialized and before any instance exists, so the
        // property is already set when the look and feel installs.
        configureSystemProperties();
    }

    public static void configureSystemProperties() {
        // keeps AWT from erasing the background of components before painting
        System.setProperty("sun.awt.noerasebackground", "true");
    }

    @Override
    public String getName() {
        return "TWS Launcher LAF";
    }

    @Override
    public String getID() {
        return "TWS Launcher LAF";
    }

    @Override
    public String getDescription() {
        return "The Look and Feel for Trader Work Station Launcher";
    }

    @Override
    public void initialize() {
        super.initialize();
        logger.info("LauncherJtsLookAndFeel initialized");
    }

    @Override
    public void uninitialize() {
        super.uninitialize();
        logger.info("LauncherJtsLookAndFeel uninitialized");
    }

    @Override
    protected void initClassDefaults(UIDefaults uiDefaults) {
        // Putting entries after super replaces the Metal delegate class names under the same keys.
        // ButtonUI and ToggleButtonUI share one delegate.
        super.initClassDefaults(uiDefaults);
        LauncherLookAndFeel.UIClasses t = new LauncherLookAndFeel.UIClasses();
        t.put("ButtonUI", LauncherModernRoundedButtonUI.class.getName());
        t.put("ComboBoxUI", LauncherComboBoxUI.class.getName());
        t.put("CheckBoxUI", LauncherCheckBoxUI.class.getName());
        t.put("RadioButtonUI", LauncherRadioButtonUI.class.getName());
        t.put("TextAreaUI", LauncherTextAreaUI.class.getName());
        t.put("TextFieldUI", LauncherTextFieldUI.class.getName());
        t.put("TextPaneUI", LauncherTextPaneUI.class.getName());
        t.put("ToggleButtonUI", LauncherModernRoundedButtonUI.class.getName());
        t.put("PasswordFieldUI", LauncherPasswordFieldUI.class.getName());
        t.put("LabelUI", LauncherLabelUI.class.getName());
        t.put("ToolTipUI", LauncherToolTipUI.class.getName());

        uiDefaults.putDefaults(t.toArray());
    }

    @Override
    protected void initComponentDefaults(UIDefaults uiDefaults) {
        super.initComponentDefaults(uiDefaults);
        // Both steps run after super, so they can read and overwrite the Metal component defaults,
        // including its input maps.
        initKeyboardDefaults(uiDefaults);
        initFloatingFocusEffect(uiDefaults);
    }

    // registers the factory for the floating focus effect
    private static void initFloatingFocusEffect(UIDefaults uiDefaults) {

        EffectProvider provider = new EffectProvider();

        Object[] defaults = new Object[] {
            "FloatingFocus.effectFactory", provider
        };

        uiDefaults.putDefaults(defaults);
    }

    protected void initKeyboardDefaults(UIDefaults uiDefaults) {

        // add custom icons for the keyboard
        uiDefaults.put("Keyboard.icon.shift", KeyboardIcons.SHIFT);

        uiDefaults.put("Keyboard.icon.symbols", KeyboardIcons.SYMBOLS);

        // When StringUtils.isMac() is false, only the two icons are added and every input map
        // keeps its Metal bindings.
        if (!StringUtils.isMac()) {
            return;
        }

        // add mac style keymaps
        for (Object defaultsKey : uiDefaults.keySet()) {
            String defaultsKeyString = defaultsKey.toString();
            boolean isInputMap = defaultsKeyString.endsWith("focusInputMap");
            if (!isInputMap) {
                continue;
            }

            // get resolves a lazily stored value into its InputMap. Values that are not an
            // InputMap are left unchanged.
            Object keymapObject = uiDefaults.get(defaultsKey);
            boolean isInputMapValue = keymapObject instanceof InputMap;
            if (!isInputMapValue) {
                continue;
            }
            // Each existing binding takes two slots, keystroke then action name, and the 22 extra
            // slots hold the eleven meta bindings appended below. For example, a map with 30 keys
            // gets 82 slots.
            int keyMapLength = ((InputMap) keymapObject).size() * 2 + 22;
            Object[] elements = new Object[keyMapLength];
            int index = 0;
            InputMap inputMap = (InputMap) keymapObject;
            // keys() returns only the bindings held in this map, not those of a parent map, so
            // parent bindings are not copied.
            KeyStroke[] keys = inputMap.keys();
            for (KeyStroke key : keys) {
                Object functionKey = inputMap.get(key);
                boolean functionKeyExist = functionKey != null;
                if (functionKeyExist) {
                    // Keystrokes and actions are stored as strings, the form LazyInputMap turns
                    // back into KeyStrokes when the map is built.
                    elements[index++] = key.toString();
                    elements[index++] = functionKey.toString();
                }
            }

            // The meta bindings follow the existing ones, so if a meta keystroke was already
            // bound, it ends up mapped to the action listed here.
            elements[index++] = "meta C";
            elements[index++] = "copy-to-clipboard";
            elements[index++] = "meta V";
            elements[index++] = "paste-from-clipboard";
            elements[index++] = "meta X";
            elements[index++] = "cut-to-clipboard";
            elements[index++] = "meta A";
            elements[index++] = "select-all";
            elements[index++] = "meta DELETE";
            elements[index++] = "delete-next-word";
            elements[index++] = "meta BACK_SPACE";
            elements[index++] = "delete-previous-word";
            elements[index++] = "meta LEFT";
            elements[index++] = "caret-begin-line";
            elements[index++] = "meta RIGHT";
            elements[index++] = "caret-end-line";
            elements[index++] = "meta UP";
            elements[index++] = "selectFirstRow";
            elements[index++] = "meta DOWN";
            elements[index++] = "selectLastRow";
            elements[index++] = "meta Y";
            elements[index++] = "delete-line";

            // add mac os x cursor hotkeys
            Object[] defaults = new Object[] {
                defaultsKey, new UIDefaults.LazyInputMap(elements)
            };
            // Replaces the original value under the same key with a lazy map, which UIDefaults
            // builds the first time the key is looked up.
            uiDefaults.putDefaults(defaults);
        }
    }

}
