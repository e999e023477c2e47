/*
 * Declares an empty public class with no fields or methods.
 */
package com.torronex.xiaofindbook.util;

public class TabLayoutIndicatorAttr {
}
