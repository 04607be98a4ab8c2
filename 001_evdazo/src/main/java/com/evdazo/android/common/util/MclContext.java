package com.evdazo.android.common.util;

/**
 * Holds the project the engine is running; null until the engine sets one.
 */
public class MclContext {
    private static MclProjectContext context;

    public static MclProjectContext getContext() {
        return context;
    }

    public static void setContext(MclProjectContext projectContext) {
        context = projectContext;
    }
}
