/*
 * Blank-string test: returns true for null, "" or whitespace-only input such as "  ".
 */
package com.example.sjkd.tools;

public class AMapUtil {
    public static boolean IsEmptyOrNullString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
