package share;

import java.awt.event.KeyEvent;
import java.util.HashMap;

/**
 * Converts between KeyEvent VK codes and a separate numeric key format. The two maps must stay
 * exact inverses. A pair added to only one map makes that key convert one way and come back as 0.
 */
public class KeyFormat {

    private HashMap<Integer, Integer> ttKeys;
    private HashMap<Integer, Integer> keyCodes;

    /**
     * Both maps are filled once here and only read afterwards.
     */
    public KeyFormat() {

        ttKeys = new  HashMap<>();
        keyCodes = new  HashMap<>();

        initKeyCodes();
        initTTKeys();

    }

    /**
     * Maps a key-format number to a VK code. The digit keys are not contiguous: 1 to 9 use 2 to 10
     * and 0 uses 11. For example, 6 gives VK_5. Numbers 54, 69 and 84 to 86 have no entry, and
     * neither does F10, so those convert to 0.
     */
    private void initKeyCodes() {

        keyCodes.put(1, KeyEvent.VK_ESCAPE);
        keyCodes.put(11, KeyEvent.VK_0);
        keyCodes.put(2, KeyEvent.VK_1);
        keyCodes.put(3, KeyEvent.VK_2);
        keyCodes.put(4, KeyEvent.VK_3);
        keyCodes.put(5, KeyEvent.VK_4);
        keyCodes.put(6, KeyEvent.VK_5);
        keyCodes.put(7, KeyEvent.VK_6);
        keyCodes.put(8, KeyEvent.VK_7);
        keyCodes.put(9, KeyEvent.VK_8);
        keyCodes.put(10, KeyEvent.VK_9);
        keyCodes.put(12, KeyEvent.VK_MINUS);
        keyCodes.put(13, KeyEvent.VK_EQUALS);
        keyCodes.put(14, KeyEvent.VK_BACK_SPACE);
        keyCodes.put(15, KeyEvent.VK_TAB);
        keyCodes.put(16, KeyEvent.VK_Q);
        keyCodes.put(17, KeyEvent.VK_W);
        keyCodes.put(18, KeyEvent.VK_E);
        keyCodes.put(19, KeyEvent.VK_R);
        keyCodes.put(20, KeyEvent.VK_T);
        keyCodes.put(21, KeyEvent.VK_Y);
        keyCodes.put(22, KeyEvent.VK_U);
        keyCodes.put(23, KeyEvent.VK_I);
        keyCodes.put(24, KeyEvent.VK_O);
        keyCodes.put(25, KeyEvent.VK_P);
        keyCodes.put(26, KeyEvent.VK_OPEN_BRACKET);
        keyCodes.put(27, KeyEvent.VK_CLOSE_BRACKET);
        keyCodes.put(28, KeyEvent.VK_ENTER);
        keyCodes.put(29, KeyEvent.VK_CONTROL);
        keyCodes.put(30, KeyEvent.VK_A);
        keyCodes.put(31, KeyEvent.VK_S);
        keyCodes.put(32, KeyEvent.VK_D);
        keyCodes.put(33, KeyEvent.VK_F);
        keyCodes.put(34, KeyEvent.VK_G);
        keyCodes.put(35, KeyEvent.VK_H);
        keyCodes.put(36, KeyEvent.VK_J);
        keyCodes.put(37, KeyEvent.VK_K);
        keyCodes.put(38, KeyEvent.VK_L);
        keyCodes.put(39, KeyEvent.VK_SEMICOLON);
        keyCodes.put(40, KeyEvent.VK_QUOTE);
        keyCodes.put(41, KeyEvent.VK_BACK_QUOTE);
        keyCodes.put(42, KeyEvent.VK_SHIFT);
        keyCodes.put(43, KeyEvent.VK_BACK_SLASH);
        keyCodes.put(44, KeyEvent.VK_Z);
        keyCodes.put(45, KeyEvent.VK_X);
        keyCodes.put(46, KeyEvent.VK_C);
        keyCodes.put(47, KeyEvent.VK_V);
        keyCodes.put(48, KeyEvent.VK_B);
        keyCodes.put(49, KeyEvent.VK_N);
        keyCodes.put(50, KeyEvent.VK_M);
        keyCodes.put(51, KeyEvent.VK_COMMA);
        keyCodes.put(52, KeyEvent.VK_PERIOD);
        keyCodes.put(53, KeyEvent.VK_SLASH);
        keyCodes.put(55, KeyEvent.VK_MULTIPLY);
        keyCodes.put(56, KeyEvent.VK_ALT);
        keyCodes.put(57, KeyEvent.VK_SPACE);
        keyCodes.put(58, KeyEvent.VK_CAPS_LOCK);
        keyCodes.put(59, KeyEvent.VK_F1);
        keyCodes.put(60, KeyEvent.VK_F2);
        keyCodes.put(61, KeyEvent.VK_F3);
        keyCodes.put(62, KeyEvent.VK_F4);
        keyCodes.put(63, KeyEvent.VK_F5);
        keyCodes.put(64, KeyEvent.VK_F6);
        keyCodes.put(65, KeyEvent.VK_F7);
        keyCodes.put(66, KeyEvent.VK_F8);
        keyCodes.put(67, KeyEvent.VK_F9);
        keyCodes.put(68, KeyEvent.VK_NUM_LOCK);
        keyCodes.put(70, KeyEvent.VK_SCROLL_LOCK);
        keyCodes.put(71, KeyEvent.VK_NUMPAD7);
        keyCodes.put(72, KeyEvent.VK_NUMPAD8);
        keyCodes.put(73, KeyEvent.VK_NUMPAD9);
        keyCodes.put(74, KeyEvent.VK_SUBTRACT);
        keyCodes.put(75, KeyEvent.VK_NUMPAD4);
        keyCodes.put(76, KeyEvent.VK_NUMPAD5);
        keyCodes.put(77, KeyEvent.VK_NUMPAD6);
        keyCodes.put(78, KeyEvent.VK_ADD);
        keyCodes.put(79, KeyEvent.VK_NUMPAD1);
        keyCodes.put(80, KeyEvent.VK_NUMPAD2);
        keyCodes.put(81, KeyEvent.VK_NUMPAD3);
        keyCodes.put(82, KeyEvent.VK_NUMPAD0);
        keyCodes.put(83, KeyEvent.VK_DECIMAL);
        keyCodes.put(87, KeyEvent.VK_F11);
        keyCodes.put(88, KeyEvent.VK_F12);
        // Entries from here on are above 255, so wherever this format is carried it needs more
        // than one byte.
        keyCodes.put(256, KeyEvent.VK_PAUSE);
        keyCodes.put(309, KeyEvent.VK_DIVIDE);
        keyCodes.put(311, KeyEvent.VK_PRINTSCREEN);
        keyCodes.put(327, KeyEvent.VK_HOME);
        keyCodes.put(328, KeyEvent.VK_UP);
        keyCodes.put(329, KeyEvent.VK_PAGE_UP);
        keyCodes.put(331, KeyEvent.VK_LEFT);
        keyCodes.put(333, KeyEvent.VK_RIGHT);
        keyCodes.put(335, KeyEvent.VK_END);
        keyCodes.put(336, KeyEvent.VK_DOWN);
        keyCodes.put(337, KeyEvent.VK_PAGE_DOWN);
        keyCodes.put(338, KeyEvent.VK_INSERT);
        keyCodes.put(339, KeyEvent.VK_DELETE);
        keyCodes.put(347, KeyEvent.VK_WINDOWS);
        keyCodes.put(349, KeyEvent.VK_CONTEXT_MENU);     
    }
    
    
    /**
     * Inverse of keyCodes: every VK code here must appear once and map back to the same number. A
     * repeated put on a HashMap silently replaces the earlier entry and breaks the round trip.
     */
    private void initTTKeys(){
        
        ttKeys.put(KeyEvent.VK_ESCAPE, 1);
        ttKeys.put(KeyEvent.VK_0, 11);
        ttKeys.put(KeyEvent.VK_1, 2);
        ttKeys.put(KeyEvent.VK_2, 3);
        ttKeys.put(KeyEvent.VK_3, 4);
        ttKeys.put(KeyEvent.VK_4, 5);
        ttKeys.put(KeyEvent.VK_5, 6);
        ttKeys.put(KeyEvent.VK_6, 7);
        ttKeys.put(KeyEvent.VK_7, 8);
        ttKeys.put(KeyEvent.VK_8, 9);
        ttKeys.put(KeyEvent.VK_9, 10);
        ttKeys.put(KeyEvent.VK_MINUS, 12);
        ttKeys.put(KeyEvent.VK_EQUALS,  13);
        ttKeys.put(KeyEvent.VK_BACK_SPACE, 14);
        ttKeys.put(KeyEvent.VK_TAB, 15);
        ttKeys.put(KeyEvent.VK_Q, 16);
        ttKeys.put(KeyEvent.VK_W, 17);
        ttKeys.put(KeyEvent.VK_E, 18);
        ttKeys.put(KeyEvent.VK_R, 19);
        ttKeys.put(KeyEvent.VK_T, 20);
        ttKeys.put(KeyEvent.VK_Y, 21);
        ttKeys.put(KeyEvent.VK_U, 22);
        ttKeys.put(KeyEvent.VK_I, 23);
        ttKeys.put(KeyEvent.VK_O, 24);
        ttKeys.put(KeyEvent.VK_P, 25);
        ttKeys.put(KeyEvent.VK_OPEN_BRACKET, 26);
        ttKeys.put(KeyEvent.VK_CLOSE_BRACKET, 27);
        ttKeys.put(KeyEvent.VK_ENTER, 28);
        ttKeys.put(KeyEvent.VK_CONTROL, 29);
        ttKeys.put(KeyEvent.VK_A, 30);
        ttKeys.put(KeyEvent.VK_S, 31);
        ttKeys.put(KeyEvent.VK_D, 32);
        ttKeys.put(KeyEvent.VK_F, 33);
        ttKeys.put(KeyEvent.VK_G, 34);
        ttKeys.put(KeyEvent.VK_H, 35);
        ttKeys.put(KeyEvent.VK_J, 36);
        ttKeys.put(KeyEvent.VK_K, 37);
        ttKeys.put(KeyEvent.VK_L, 38);
        ttKeys.put(KeyEvent.VK_SEMICOLON, 39);
        ttKeys.put(KeyEvent.VK_QUOTE, 40);
        ttKeys.put(KeyEvent.VK_BACK_QUOTE, 41);
        ttKeys.put(KeyEvent.VK_SHIFT, 42);
        ttKeys.put(KeyEvent.VK_BACK_SLASH, 43);
        ttKeys.put(KeyEvent.VK_Z, 44);
        ttKeys.put(KeyEvent.VK_X, 45);
        ttKeys.put(KeyEvent.VK_C, 46);
        ttKeys.put(KeyEvent.VK_V, 47);
        ttKeys.put(KeyEvent.VK_B, 48);
        ttKeys.put(KeyEvent.VK_N, 49);
        ttKeys.put(KeyEvent.VK_M, 50);
        ttKeys.put(KeyEvent.VK_COMMA, 51);
        ttKeys.put(KeyEvent.VK_PERIOD, 52);
        ttKeys.put(KeyEvent.VK_SLASH, 53);
        ttKeys.put(KeyEvent.VK_MULTIPLY, 55);
        ttKeys.put(KeyEvent.VK_ALT, 56);
        ttKeys.put(KeyEvent.VK_SPACE, 57);
        ttKeys.put(KeyEvent.VK_CAPS_LOCK, 58);
        ttKeys.put(KeyEvent.VK_F1, 59);
        ttKeys.put(KeyEvent.VK_F2, 60);
        ttKeys.put(KeyEvent.VK_F3, 61);
        ttKeys.put(KeyEvent.VK_F4, 62);
        ttKeys.put(KeyEvent.VK_F5, 63);
        ttKeys.put(KeyEvent.VK_F6, 64);
        ttKeys.put(KeyEvent.VK_F7, 65);
        ttKeys.put(KeyEvent.VK_F8, 66);
        ttKeys.put(KeyEvent.VK_F9, 67);
        ttKeys.put(KeyEvent.VK_NUM_LOCK, 68);
        ttKeys.put(KeyEvent.VK_SCROLL_LOCK, 70);
        ttKeys.put(KeyEvent.VK_NUMPAD7, 71);
        ttKeys.put(KeyEvent.VK_NUMPAD8, 72);
        ttKeys.put(KeyEvent.VK_NUMPAD9, 73);
        ttKeys.put(KeyEvent.VK_SUBTRACT, 74);
        ttKeys.put(KeyEvent.VK_NUMPAD4, 75);
        ttKeys.put(KeyEvent.VK_NUMPAD5, 76);
        ttKeys.put(KeyEvent.VK_NUMPAD6, 77);
        ttKeys.put(KeyEvent.VK_ADD, 78);
        ttKeys.put(KeyEvent.VK_NUMPAD1, 79);
        ttKeys.put(KeyEvent.VK_NUMPAD2, 80);
        ttKeys.put(KeyEvent.VK_NUMPAD3, 81);
        ttKeys.put(KeyEvent.VK_NUMPAD0, 82);
        ttKeys.put(KeyEvent.VK_DECIMAL, 83);
        ttKeys.put(KeyEvent.VK_F11, 87);
        ttKeys.put(KeyEvent.VK_F12, 88);
        ttKeys.put(KeyEvent.VK_PAUSE, 256);
        ttKeys.put(KeyEvent.VK_DIVIDE, 309);
        ttKeys.put(KeyEvent.VK_PRINTSCREEN, 311);
        ttKeys.put( KeyEvent.VK_HOME, 327);
        ttKeys.put(KeyEvent.VK_UP, 328);
        ttKeys.put(KeyEvent.VK_PAGE_UP, 329);
        ttKeys.put(KeyEvent.VK_LEFT, 331);
        ttKeys.put(KeyEvent.VK_RIGHT, 333);
        ttKeys.put(KeyEvent.VK_END, 335);
        ttKeys.put(KeyEvent.VK_DOWN, 336);
        ttKeys.put(KeyEvent.VK_PAGE_DOWN, 337);
        ttKeys.put(KeyEvent.VK_INSERT, 338);
        ttKeys.put(KeyEvent.VK_DELETE, 339);
        ttKeys.put(KeyEvent.VK_WINDOWS, 347);
        ttKeys.put(KeyEvent.VK_CONTEXT_MENU, 349);    
        
    }
    

    /**
     * Returns the key-format number for a VK code, or 0 if the code is not mapped. No entry maps
     * to 0, so callers can treat 0 as "no key". For example, VK_A gives 30 and VK_F10 gives 0.
     */
    protected int Code_To_TTKey_Format(int code) {

        int val = 0;
        // Checking containsKey first avoids unboxing a null Integer into int, which would throw
        // NullPointerException.
        if (ttKeys.containsKey(code))
            val = ttKeys.get(code);

        return val;
    }

    /**
     * Returns the VK code for a key-format number, or 0 if the number is not mapped. For example,
     * 30 gives VK_A, while 54 and 0 both give 0.
     */
    protected int TTKey_To_Code_Format(int ttKey) {

        int val = 0;
        if (keyCodes.containsKey(ttKey))
            val = keyCodes.get(ttKey);
        
        return val;
    }

}
