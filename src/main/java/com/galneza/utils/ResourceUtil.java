/*
 * Finds resource ids by name at run time; getIdentifier returns 0 when no resource of that name
 * and type exists.
 */
package com.galneza.utils;

import android.content.Context;

public class ResourceUtil {

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
