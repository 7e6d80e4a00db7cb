package com.belsano.helper;

import android.content.Context;

public class NBResFinder {
    /**
     * The id of the resource of that type ("layout", "id", "style", ...) and name, 0 when none.
     */
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
