/*
 * Response verbosity levels. verb turns a level into the request value, with NONE becoming null.
 */
package co.mirivo.abaci.client.api;

import co.mirivo.abaci.client.util.CommonUtil;

public enum Verbose {
    NONE,
    ID,
    KEY,
    MINIMAL,
    PARENT,
    UNIQUE,
    META;

    public static String verb(Verbose verb) {
        return verb == NONE ? null : CommonUtil.nullOrLower(verb);
    }
}
