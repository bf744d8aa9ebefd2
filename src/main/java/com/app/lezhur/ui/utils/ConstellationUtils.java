/*
 * Maps between the Constellation constants and their English names by position: EN_NAMES[i]
 * belongs to the constant with ordinal i.
 */
package com.app.lezhur.ui.utils;

/**
 * 星座: the app shows the Chinese names; the server stores the English ones.
 */
public class ConstellationUtils {

    /**
     * The constants are the shown names, so valueOf takes a shown name back.
     */
    public enum Constellation {
        白羊座, 金牛座, 双子座, 巨蟹座, 狮子座, 处女座, 天秤座, 天蝎座, 射手座, 摩羯座, 水瓶座, 双鱼座, Unknow
    }

    // In the order of the constants above.
    private static final String[] EN_NAMES = {
        "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
        "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"
    };

    /**
     * Takes what the server sends: the English name (any case) or the Chinese name.
     */
    public static Constellation getConstellation(String value) {
        // Stops before Unknow, the thirteenth constant, which has no English name. A value
        // matching neither name, null included, ends as Unknow. For example, "leo" matches
        // EN_NAMES[4] and gives 狮子座.
        for (int i = 0; i < EN_NAMES.length; i++) {
            Constellation each = Constellation.values()[i];
            if (EN_NAMES[i].equalsIgnoreCase(value) || each.name().equals(value)) {
                return each;
            }
        }
        return Constellation.Unknow;
    }

    public static String getConstellationEnName(Constellation constellation) {
        // Unknow yields an empty name; every other constant is read from EN_NAMES by its ordinal.
        return constellation == Constellation.Unknow ? "" : EN_NAMES[constellation.ordinal()];
    }
}
