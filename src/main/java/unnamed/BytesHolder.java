/*
 * Abstract base that passes its byte array straight to BaseBytes.
 */
package unnamed;

public abstract class BytesHolder extends BaseBytes {

    public BytesHolder(byte[] data) {
        super(data);
  	}
}
