package share;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class KeyFormatTest {

    private final KeyFormat format = new KeyFormat();

    @Test
    public void convertsBothWaysAndGivesZeroForUnmappedKeys() {
        int mapped = 0;
        for (int code = 0; code <= 0xFFFF; code++) {
            int ttKey = format.Code_To_TTKey_Format(code);
            if (ttKey != 0) {
                assertEquals(code, format.TTKey_To_Code_Format(ttKey));
                mapped++;
            }
        }
        for (int ttKey = 0; ttKey <= 0x1FFF; ttKey++) {
            int code = format.TTKey_To_Code_Format(ttKey);
            if (code != 0) {
                assertEquals(ttKey, format.Code_To_TTKey_Format(code));
                mapped--;
            }
        }
        assertEquals(0, mapped);
        assertEquals(30, format.Code_To_TTKey_Format(KeyEvent.VK_A));
        assertEquals(KeyEvent.VK_5, format.TTKey_To_Code_Format(6));
        assertEquals(0, format.Code_To_TTKey_Format(KeyEvent.VK_F10));
        assertEquals(0, format.TTKey_To_Code_Format(54));
        assertEquals(0, format.TTKey_To_Code_Format(TTKey.MOUSELEFT));
    }
}
