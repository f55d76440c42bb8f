// Stand-in for XXPermissions' OnPermission (com.hjq.permissions), which no registry serves: the result callback of
// XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all of the asked permissions are granted; isAll when every one is. */
    void hasPermission(List<String> granted, boolean isAll);

    /** None of the asked permissions is granted; quick when one was denied for good (no rationale to show). */
    void noPermission(List<String> denied, boolean quick);
}
