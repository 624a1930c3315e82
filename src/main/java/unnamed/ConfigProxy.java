/*
 * Static pass-through to two config readers. getDefaultInt and getStringValue call ConfigReader,
 * and the int, long, boolean and both fallback getters call RangedConfigReader, with arguments
 * unchanged. No defaults, caching or checks are added here, so results for unknown keys or
 * out-of-range values are whatever those readers return.
 */
package unnamed;

public final class ConfigProxy {

    public static final int getDefaultInt() {
        return ConfigReader.readDefaultInt();
    }

    public static final int getIntValue(String config, int defValue, int startTime, int endTime) {
        return RangedConfigReader.readInt(config, defValue, startTime, endTime);
    }

    public static final long getLongValue(String config, long defValue, long startTime, long endTime) {
        return RangedConfigReader.readLong(config, defValue, startTime, endTime);
    }

    public static final String getStringValue(String config) {
        return ConfigReader.readString(config);
    }

    public static final boolean getBooleanValue(String config, boolean defValue) {
        return RangedConfigReader.readBoolean(config, defValue);
    }

    public static int getIntValueWithFallback(String config, int defValue, int startTime, int endTime, int mask, Object marker) {
        return RangedConfigReader.readIntWithFallback(config, defValue, startTime, endTime, mask, marker);
    }

    public static long getLongValueWithFallback(String config, long defValue, long startTime, long endTime, int mask, Object marker) {
        return RangedConfigReader.readLongWithFallback(config, defValue, startTime, endTime, mask, marker);
    }
}
