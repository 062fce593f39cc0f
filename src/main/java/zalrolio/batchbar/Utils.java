package zalrolio.batchbar;

public final class Utils
{

    /**
     * Fit a string in the allocated length
     *
     * @param src    the source string
     * @param length allocated length to fit the string in
     * @return new fit string
     */
    public static String fit(String src, int length)
    {
        if (length == 0) return "";
        if (src.length() == length) return src;
        if (length > src.length())
        {
            return src + " ".repeat(length - src.length());
        }
        // No room for an ellipsis, so just cut.
        if (length <= 3) return src.substring(0, length);
        // Keeps the result at exactly length, e.g. fit("abcdef", 5) gives "ab...".
        return src.substring(0, length - 3) + "...";
    }

}
