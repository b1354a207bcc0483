/*
 * Binder-style callback interface that receives one Bundle through onBundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface BundleListener extends IInterface {
  public abstract void onBundle(Bundle bundle);

}
