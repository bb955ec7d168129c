package com.security.manager.page;

import java.util.Arrays;
import java.util.List;

public class PatternEncoder {
    /**
     * Encodes each cell as row * 3 + column and renders the bytes with Arrays.toString, so the
     * diagonal (0,0), (1,1), (2,2) becomes "[0, 4, 8]".
     */
    public static String encode(List<SecurityPatternView.PatternCell> pattern) {
        if (pattern == null) {
            return "";
        } else {
            int patternSize = pattern.size();
            byte[] res = new byte[patternSize];

            for (int i = 0; i < patternSize; ++i) {
                SecurityPatternView.PatternCell cell = pattern.get(i);
                res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
            }

            return Arrays.toString(res);
        }
    }

    /**
     * Patterns match only with the same cells in the same order; a null pattern gives "", which
     * does not equal the "[]" of an empty list.
     */
    public static boolean isSamePattern(List<SecurityPatternView.PatternCell> pattern1, List<SecurityPatternView.PatternCell> pattern2) {
        return encode(pattern1).equals(encode(pattern2));
    }
}
