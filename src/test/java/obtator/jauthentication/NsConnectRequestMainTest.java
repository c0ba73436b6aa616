/*
 * Runs NsConnectRequest.main with standard output captured and compares the captured text, all
 * three lines, with the expected output character for character.
 */
package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The bitmask check run as a program: its three lines on standard output. */
class NsConnectRequestMainTest {

    @Test
    void mainPrintsTheBitmaskCheck() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // The stream flushes on every println and is written as UTF-8, the same charset the
        // captured bytes are read back with.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            NsConnectRequest.main(new String[0]);
        } finally {
            // Standard output is put back even if main throws, so later output is not lost.
            System.setOut(original);
        }
        // The empty last element adds a final line separator, because println ends every line with
        // the platform separator.
        assertEquals(String.join(System.lineSeparator(),
                "Check bitmask=524288",
                "Manual 1=0000000000000000000000000000000011000100000111000101001010101101",
                "Manual 2=0000000000000000000000000000000000000000000010000000000000000000", ""),
                out.toString(StandardCharsets.UTF_8));
    }
}
