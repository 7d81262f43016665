/*
 * Returns the fixed target string "fabric" to callers that ask which platform is running.
 */
package architectury_inject_universaltiertagger_common_3af31189cc154878a9837f4878a11c18_268295923957d6edfc929a2bbcc50445ba07871a0ab12c7192800e58eadeeaeeuniversaltiertaggercommon10012111devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
