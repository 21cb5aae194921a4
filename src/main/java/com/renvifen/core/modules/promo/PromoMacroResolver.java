/*
 * Supplies the macro table, prefix "<%" and suffix ">" that MacroResolver uses. The table has a
 * single entry that maps storeid to the app's package name.
 */
package com.renvifen.core.modules.promo;

import com.renvifen.core.Application;
import com.renvifen.core.util.MacroResolver;

import java.util.HashMap;
import java.util.Map;

public class PromoMacroResolver extends MacroResolver{
    /**
     * Static, so the table is built once and then shared by every instance.
     */
    private static Map<String, String> MAP;

    private static final String PREFIX = "<%";
    private static final String SUFFIX = ">";

    private void initializeStaticMacros(){
        MAP = new HashMap<>();
        MAP.put("storeid", Application.getContext().getPackageName());
    }

    @Override
    protected Map<String, String> getMap() {
        // Built lazily on the first lookup, so Application.getContext() must be available by then.
        if(MAP == null) initializeStaticMacros();
        return MAP;
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    @Override
    protected String getSuffix() {
        return SUFFIX;
    }
}
