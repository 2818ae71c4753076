// Stand-in for the JavaStruct library (not served by a registry): a pack or unpack failure.
package struct;

public class StructException extends Exception {
    public StructException(String message) {
        super(message);
    }

    public StructException(Throwable cause) {
        super(cause);
    }
}
