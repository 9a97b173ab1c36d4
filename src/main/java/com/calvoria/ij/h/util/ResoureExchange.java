/*
 * Resolves resource ids by name at run time, searching the package that the given context reports
 * as its own.
 */
package com.calvoria.ij.h.util;

import android.content.Context;

/**
 * 按名字查找库自带的资源 id；找不到时返回 0。
 */
public class ResoureExchange {
    private final Context context;

    private ResoureExchange(Context context) {
        this.context = context;
    }

    /**
     * Creates a new instance on every call; nothing is cached between calls.
     */
    public static ResoureExchange getInstance(Context context) {
        return new ResoureExchange(context);
    }

    public int getIdId(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    private int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
