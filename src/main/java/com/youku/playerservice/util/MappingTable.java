package com.youku.playerservice.util;

import android.text.TextUtils;

/**
 * Quality numbers to their names, "-1" for a quality without one.
 */
public class MappingTable {

    public static String getQualityText(int quality) {
        String text = DefinitionInfo.getDefinitionTextByQuality(quality);
        // Null and empty names both become "-1", so the result is never empty.
        return TextUtils.isEmpty(text) ? "-1" : text;
    }
}
