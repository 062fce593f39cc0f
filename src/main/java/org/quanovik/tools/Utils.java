/*
 * Static helpers for converting values between types, parsing integer text and small diagnostics.
 * Two tables built once in the static initializer drive the conversions: one maps numeric classes
 * to converters for makeIt, the other maps regexes to parsers for parseLong. makeIt tries its
 * conversion cases in a fixed order and recurses into arrays and collections element by element.
 * The remaining helpers stand alone: a hex dump to standard output, a map lookup with fallback
 * text, an IPv4 text check, stack trace capture and bit-mask building.
 */
package org.quanovik.tools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Utils {

    /**
     * Being private, and with the class abstract, this constructor keeps the class from being
     * instantiated or subclassed from outside.
     */
    private Utils(){
    }

    /**
     * Takes an input of type F and returns it as type T.
     */
    private static interface Converter<F,T>{
        public T convert(F input);
    }

    /**
     * Keyed by both the wrapper and the primitive class of each number type, so makeIt finds a
     * converter whichever form the caller asks for.
     */
    private static Map<Class<?>,Converter<?,?>> _NUMBER_CONV = new HashMap<Class<?>,Converter<?,?>>();
    /**
     * Receives a matcher that has already matched its pattern and builds the value from its
     * groups.
     */
    public static interface LongParser{
        public long parse(Matcher m);
    }
    /**
     * Filled once in the static block and never reassigned; parseLong tries each entry in turn.
     */
    private static Map<Pattern, LongParser> _NUMCONV;
    static{
        Converter<Number, Integer> numConvInt = new Converter<Number,Integer>(){
            @Override
            public Integer convert(Number input){
                return input.intValue();
            }
        };

        Converter<Number, Long> numConvLong = new Converter<Number,Long>(){
            @Override
            public Long convert(Number input){
                return input.longValue();
            }
        };

        Converter<Number, Short> numConvShort = new Converter<Number,Short>(){
            @Override
            public Short convert(Number input){
                return input.shortValue();
            }
        };

        Converter<Number, Byte> numConvByte = new Converter<Number,Byte>(){
            @Override
            public Byte convert(Number input){
                return input.byteValue();
            }
        };

        Converter<Number, Float> numConvFloat = new Converter<Number,Float>(){
            @Override
            public Float convert(Number input){
                return input.floatValue();
            }
        };

        Converter<Number, Double> numConvDouble = new Converter<Number,Double>(){
            @Override
            public Double convert(Number input){
                return input.doubleValue();
            }
        };

        // Each converter narrows through Number's xxxValue methods, so out-of-range values wrap
        // rather than fail: 300 converted to Byte gives 44.
        _NUMBER_CONV.put(Integer.class, numConvInt);
        _NUMBER_CONV.put(int.class, numConvInt);
        _NUMBER_CONV.put(Long.class, numConvLong);
        _NUMBER_CONV.put(long.class, numConvLong);
        _NUMBER_CONV.put(Short.class, numConvShort);
        _NUMBER_CONV.put(short.class, numConvShort);
        _NUMBER_CONV.put(Byte.class, numConvByte);
        _NUMBER_CONV.put(byte.class, numConvByte);
        _NUMBER_CONV.put(Float.class, numConvFloat);
        _NUMBER_CONV.put(float.class, numConvFloat);
        _NUMBER_CONV.put(Double.class, numConvDouble);
        _NUMBER_CONV.put(double.class, numConvDouble);

        // The patterns cannot match the same string: "0" alone is decimal, since octal needs a
        // digit after the 0, and only decimal takes a sign. So Map.of's unordered iteration does
        // not change results. Underscores are allowed only between digits: "0xFF_FF" gives 65535,
        // "017" gives 15. Values beyond the signed long range throw NumberFormatException.
        _NUMCONV = Map.of(Pattern.compile("^0x([0-9A-Fa-f](?:[0-9A-Fa-f_]*[0-9A-Fa-f])?)$"), (m)-> Long.parseLong(m.group(1).replaceAll("_", ""),16),
                          Pattern.compile("^0b([0-1](?:[0-1_]*[0-1])?)$"), (m)-> Long.parseLong(m.group(1).replaceAll("_", ""), 2),
                          Pattern.compile("^0([0-7](?:[0-7_]*[0-7])?)$"), (m)-> Long.parseLong(m.group(1).replaceAll("_", ""), 8),
                          Pattern.compile("^(-?[1-9][0-9]*|0)$"), (m)-> Long.parseLong(m.group(1), 10),
            Pattern.compile("^(0|[1-9][0-9]{0,2})\\.(0|[1-9][0-9]{0,2})\\.(0|[1-9][0-9]{0,2})\\.(0|[1-9][0-9]{0,2})$"), new LongParser(){
                // The regex admits up to three digits per part, so values such as 999 are rejected
                // here.
                long ipComp(String s){
                     long l = Long.parseLong(s);
                     if(l < 0 || l > 255){
                         throw new NumberFormatException(String.format("IPv4 component out of range: %s", s));
                     }
                     return l;
                }
                @Override
                public long parse(Matcher value){
                    return (ipComp(value.group(1))<<24)
                            |(ipComp(value.group(2))<<16)
                            |(ipComp(value.group(3))<<8)
                            |ipComp(value.group(4));
                }
            });
    }

    /**
     * Cases are tried in the order below, and the first that applies wins. A null value returns
     * null for any target type.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Object> T makeIt(Object value, Class<T> toThis){
        if(value == null)
            return null;
        Object output;
        // An exact or supertype match comes first, so an Integer asked for as Number is returned
        // unchanged.
        if(toThis.isAssignableFrom(value.getClass()))
            output = value;
        else if(value instanceof Boolean && toThis == boolean.class)
            output = Boolean.class.cast(value).booleanValue();
        else if(boolean.class.isInstance(value) && toThis == Boolean.class)
            output = boolean.class.cast(value).booleanValue();
        else if(value instanceof Number && _NUMBER_CONV.containsKey(toThis)){
            // Returns directly because the converter already yields the target type.
            Converter<Number, T> c = (Converter<Number,T>) _NUMBER_CONV.get(toThis);
            return c.convert((Number) value);
        }
        else if(value instanceof Number && BigInteger.class.isAssignableFrom(toThis)){
            // Goes through longValue, so fractions are truncated: 2.7 becomes 2.
            output = BigInteger.valueOf(((Number)value).longValue());
        }
        else if(String.class.isAssignableFrom(toThis)){
            // Every value not caught by an earlier case becomes its toString text when a String is
            // wanted.
            output = value.toString();
        }
        else if(value.getClass().isArray() && toThis.isArray()){
            // Builds a new array of the target component type and converts each element through
            // makeIt, so nested arrays convert level by level.
            Class<?> compType = toThis.getComponentType();
            int len = Array.getLength(value);
            output = Array.newInstance(compType, len);
            for(int i=0; i< len; i++){
                Array.set(output, i, makeIt(Array.get(value, i), compType));
            }
        }
        else if(value instanceof Collection && toThis.isArray()){
            Class<?> compType = toThis.getComponentType();
            int len = ((Collection<?>) value).size();
            // The array is sized from the collection, and its elements keep the collection's
            // iteration order.
            output = Array.newInstance(compType, len);
            int i=0;
            for(Object o : (Collection<?>) value){
                Array.set(output, i, makeIt(o, compType));
                i++;
            }
        }
        else{
            // Reached for any pair not handled above, for example a String asked for as Integer.
            throw new UnsupportedOperationException(String.format("Conversion from %s to %s", value.getClass(), toThis));
        }
        // Class.cast rejects boxed values for primitive classes, so these take an unchecked cast
        // instead.
        if(toThis.isPrimitive())
            return (T)output;
        return toThis.cast(output);
    }

    /**
     * Every 16-byte line starts with a newline, so the printed output opens with an empty line. An
     * empty array prints just the line break from println.
     */
    public static final void hexDump(byte[] data){
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<data.length; i++){
            if(i%16 == 0)
                sb.append(String.format("\n%04x:", i));
            // Masking prints bytes unsigned: -1 shows as ff. Each line holds 16 bytes behind a
            // 4-digit hex offset.
            sb.append(String.format(" %02x",0xFF & data[i]));
            // After the last byte a newline is added, and println adds one more.
            if(i==(data.length-1))
                sb.append('\n');
        }
        System.out.println(sb.toString());
    }


    /**
     * Returns the mapped text when the key is present, otherwise "Unknown:" followed by the key,
     * such as "Unknown:7".
     */
    public static final <T> String safeLookup(Map<T,String> map, T key){
        // A key mapped to null returns null rather than the Unknown text.
        if(map.containsKey(key))
            return map.get(key);
        return String.format("Unknown:%s", key);
    }


    public static boolean validIP(String ip) {
        try {
            if ( ip == null || ip.isEmpty() ) {
                return false;
            }

            // The argument is a regex, so the dot must be escaped to split on literal dots.
            String[] parts = ip.split( "\\." );
            if ( parts.length != 4 ) {
                return false;
            }

            for ( String s : parts ) {
                // Empty parts, such as a leading dot, throw and are reported as false.
                int i = Integer.parseInt( s );
                if ( (i < 0) || (i > 255) ) {
                    return false;
                }
            }
            // split drops trailing empty strings, so "1.2.3.4." yields four parts and is caught
            // only here.
            if ( ip.endsWith(".") ) {
                return false;
            }

            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }


    /**
     * Prints the trace into a PrintWriter over an in-memory StringWriter and returns the collected
     * text.
     */
    public static String getStackTraceAsString(Throwable t){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }


    // Mask of cnt+1 set bits, shifted left by off.
    public static int bitMask(int off, int cnt){
        // Computed in long so that cnt of 31 does not overflow before the cast: off 4 and cnt 3
        // give (16-1)<<4 = 0xF0.
        return (int)((((1L<<(cnt+1))-1)<<off));
    }


    // Parses hex (0x), binary (0b), octal (leading 0), decimal or dotted IPv4 notation.
    public static long parseLong(String str){
        // Each pattern must match the whole string, and the first entry that matches parses it.
        // Text matching none, such as an empty string or "1e5", reaches the exception below.
        for(Map.Entry<Pattern,LongParser> e : _NUMCONV.entrySet()){
            Matcher m = e.getKey().matcher(str);
            if(!m.matches())
                continue;
            return e.getValue().parse(m);
        }
        throw new RuntimeException(String.format("Failed to find parser for number formatted as '%s'", str));
    }
    
}
