/*
 * Maps an integer back to the enum constant whose getValue() matches it, scanning constants in
 * declaration order so the first match wins.
 */
package org.quanovik.tools;

/**
 * Common interface for enums that carry an integer value.
 */
public interface ValuedEnum {

    public int getValue();

    public static <T extends Enum<T>&ValuedEnum> T fromValue(int v, Class<T> clazz, T dflt){
        for(T ev : clazz.getEnumConstants()){
            if(ev.getValue() == v)
                return ev;
        }
        // With no match, the caller's default comes back; the two-argument form passes null.
        return dflt;
    }

    public static <T extends Enum<T>&ValuedEnum> T fromValue(int v, Class<T> clazz){
        return fromValue(v, clazz, null);
    }

}
