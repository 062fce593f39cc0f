/*
 * Checks Utils.fit at several widths: it pads with spaces, cuts plainly at 3, keeps two characters
 * plus an ellipsis at 5, and gives empty at 0.
 */
package zalrolio.batchbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void fitPadsCutsOrShortensWithAnEllipsis() {
        assertEquals("ab  ", Utils.fit("ab", 4));
        assertEquals("abc", Utils.fit("abcdef", 3));
        assertEquals("ab...", Utils.fit("abcdef", 5));
        assertEquals("", Utils.fit("abc", 0));
    }
}
