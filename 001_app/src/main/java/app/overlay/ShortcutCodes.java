/*
 * Holds three character codes as int constants; the class cannot be instantiated.
 */
package app.overlay;

/**
 * 字符代码常量
 */
class ShortcutCodes {

    private ShortcutCodes() {
    }

    /**
     * 字符：Q
     */
    static final int FIRST_CODE = 81;
    /**
     * 字符：.
     */
    static final int SECOND_CODE = 46;
    /**
     * 字符：|
     */
    static final int THIRD_CODE = 124;

}
