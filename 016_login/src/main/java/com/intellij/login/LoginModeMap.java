/*
 * Builds a lookup table from each JBAccountInfoService.LoginMode constant's ordinal to a small
 * case number: 1 for AUTO and 2 for MANUAL.
 */
package com.intellij.login;

import com.intellij.ui.JBAccountInfoService;

class LoginModeMap {

        /**
         * Sized to the enum's constant count, so any ordinal is a valid index; entries left at 0
         * mark constants with no case.
         */
        static final int[] modeOrdinals;

        static {
            modeOrdinals = new int[JBAccountInfoService.LoginMode.values().length];
            try {
                modeOrdinals[JBAccountInfoService.LoginMode.AUTO.ordinal()] = 1;
            } catch (NoSuchFieldError noSuchFieldError) {
                // constant absent at runtime; leave unmapped
            }
            try {
                modeOrdinals[JBAccountInfoService.LoginMode.MANUAL.ordinal()] = 2;
            } catch (NoSuchFieldError noSuchFieldError) {
                // constant absent at runtime; leave unmapped
            }
        }

    }
