// Stand-in for the binder callback that receives the measurement session id (Google Play services); it records each
// delivery, and fails with the exception a test set as a dead binder would.
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class SessionIdCallback {
    public final List<Bundle> delivered = new ArrayList<>();
    public RemoteException failure;

    public void deliver(Bundle result) throws RemoteException {
        if (failure != null) throw failure;
        delivered.add(result);
    }
}
