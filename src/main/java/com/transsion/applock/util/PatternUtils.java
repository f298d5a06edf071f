/*
 * Turns a drawn pattern into a digit string, the form in which patterns are saved and compared.
 */
package com.transsion.applock.util;

import com.transsion.applock.view.LockPatternView;

import java.util.List;

public class PatternUtils {

    /**
     * One digit per cell, row * 3 + column, in drawing order. For example the top row drawn left
     * to right gives "012". Saving and checking both hash this string.
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // Row and column are 0 to 2, so each cell gives one digit 0 to 8 and the string length
            // equals the cell count.
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }
}
