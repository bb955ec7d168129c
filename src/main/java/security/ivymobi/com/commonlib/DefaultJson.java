/*
 * A plain holder of public int fields with no methods, so readers use the values directly.
 */
package security.ivymobi.com.commonlib;

/**
 * The remote config that the screens read (AndroidSdk.getExtraData); each field is 0 unless set.
 */
public class DefaultJson {
    public int loading_gailv;
    public int security_virus_native;
    public int security_virus_full;
    public int clean_full_file;
    public int clean_showinter;
    public int clean_full_success;
    public int clean_full_speedup;
    public int callrecord_playfull;
}
