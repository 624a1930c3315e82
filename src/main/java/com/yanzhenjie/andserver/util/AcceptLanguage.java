/*
 * Parses an Accept-Language header into immutable locale and quality pairs read through two
 * getters. The header is split on commas, then each entry on semicolons. Only two-part entries
 * whose second part is q= plus at least one character are kept.
 */
package com.yanzhenjie.andserver.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AcceptLanguage {

    private final Locale locale;
    private final double quality;

    public AcceptLanguage(Locale locale, double quality) {
        this.locale = locale;
        this.quality = quality;
    }

    /**
     * An example header: en-US;q=0.8,zh-CN;q=0.5,zh-TW;q=0.3. Only entries carrying a quality
     * value are returned, in the order they appear in the header.
     */
    public static List<AcceptLanguage> parse(String header) {
        if (StringUtils.isEmpty(header)) return Collections.emptyList();

        String[] languages = header.split(",");
        if (ObjectUtils.isEmpty(languages)) return Collections.emptyList();

        List<AcceptLanguage> result = new ArrayList<>();
        for (String text : languages) {
            String[] localeWithQuality = text.split(";");
            // For zh-CN;q=0.5 the parts are zh-CN and q=0.5, giving quality 0.5; a bare entry such
            // as en has one part and is skipped.
            if (localeWithQuality.length == 2
                    && localeWithQuality[1].length() > 2
                    && localeWithQuality[1].charAt(0) == 'q'
                    && localeWithQuality[1].charAt(1) == '=') {
                String qualityText = localeWithQuality[1].substring(2);
                try {
                    result.add(new AcceptLanguage(new Locale(localeWithQuality[0]),
                            Double.parseDouble(qualityText)));
                } catch (NumberFormatException e) {
                    // An unparsable quality such as q=x drops only that entry, and parsing goes on
                    // with the next one.
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public Locale getLocale() {
        return locale;
    }

    public double getQuality() {
        return quality;
    }

}
