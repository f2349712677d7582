package co.mirivo.abaci.client.api;

import java.util.Locale;

public enum Verbose {
    NONE,
    ID,
    KEY,
    MINIMAL,
    PARENT,
    UNIQUE,
    META;

    public static String verb(Verbose verb) {
        // NONE and null both yield null. Other values give their lowercase name, for example
        // MINIMAL gives minimal.
        return verb == null || verb == NONE ? null : verb.name().toLowerCase(Locale.ROOT);
    }
}
