/*
 * Binder interface with one callback, notifyResult, which takes an o30 and a j30.
 */
package max;

import android.os.IInterface;

public interface ServiceCallback extends IInterface {

    void notifyResult(o30 connectionResult, j30 fileDescriptor);
}
