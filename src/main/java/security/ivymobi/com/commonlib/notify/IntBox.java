/*
 * Mutable holder for one int value that callers can read and reassign.
 */
package security.ivymobi.com.commonlib.notify;

public class IntBox {
    public IntBox(int value) {
        this.value = value;
    }

    public int value;
}
