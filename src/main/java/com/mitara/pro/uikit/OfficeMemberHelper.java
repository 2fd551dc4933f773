/*
 * Tells whether an account is the office account: only "sys002" matches, null or empty gives
 * false, and OFFICE_ACCOUNT1 is not checked.
 */
package com.mitara.pro.uikit;

import android.text.TextUtils;

public class OfficeMemberHelper {
    public static final String OFFICE_ACCOUNT1 = "sys001";
    public static final String OFFICE_ACCOUNT2 = "sys002";

    public static boolean isOfficeMessage(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        return account.equals(OFFICE_ACCOUNT2);

    }
}
