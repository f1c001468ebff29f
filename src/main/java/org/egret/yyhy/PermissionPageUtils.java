package org.egret.yyhy;

import android.content.Context;

/** Keeps the context for the app's permission page; MainActivity only makes one. */
public class PermissionPageUtils {
    private final Context context;

    public PermissionPageUtils(Context context) {
        this.context = context;
    }
}
