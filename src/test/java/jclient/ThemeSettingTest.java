/*
 * Checks that the Theme entry in the [Logon] section of Jts.ini decides which theme the start
 * installs. Each run writes a one-entry Jts.ini into a temporary folder, points jtsConfigDir at
 * it, runs Launcher.setupLookAndFeel on the event thread, then checks the theme name, its primary
 * palette class and the installed look and feel.
 */
package jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jtscomponents.plaf.TwsLookAndFeel;

/** The theme named in Jts.ini is the one the start installs (J1). */
class ThemeSettingTest {

    @TempDir
    Path dir;

    /**
     * Read when the test instance is made, before the run sets the property. JUnit's default
     * per-method lifecycle makes a new instance for each parameter row, so each row saves the
     * value that was there before it ran.
     */
    private final String oldDir = System.getProperty("jtsConfigDir");

    @AfterEach
    void restore() {
        // A property that was unset before the run is cleared instead of being set to null,
        // because System.setProperty rejects a null value.
        if (oldDir == null) {
            System.clearProperty("jtsConfigDir");
        } else {
            System.setProperty("jtsConfigDir", oldDir);
        }
    }

    /**
     * The last row expects the unknown name "purple" to be reported as the current name while the
     * classic beige palette is used.
     */
    @ParameterizedTest
    @CsvSource({ "light, LightPrimaryPallet", "dark, DarkPrimaryPallet", "classic, ClassicBeigePalette",
            "purple, ClassicBeigePalette" })
    void themeFromJtsIni(String name, String primaryPallet) throws Exception {
        // The content is the [Logon] header, the Theme line, and a blank line, all ended with
        // CRLF.
        Files.writeString(dir.resolve("Jts.ini"), "[Logon]\r\nTheme=" + name + "\r\n\r\n");
        System.setProperty("jtsConfigDir", dir.toString());

        // invokeAndWait blocks until the look and feel is installed on the event thread, so the
        // assertions below see the finished state.
        SwingUtilities.invokeAndWait(Launcher::setupLookAndFeel);

        assertEquals(name, ThemeManager.currentName());
        assertEquals(primaryPallet, ThemeManager.currentPrimaryPallet().getClass().getSimpleName());
        assertEquals(TwsLookAndFeel.class, UIManager.getLookAndFeel().getClass());
    }
}
