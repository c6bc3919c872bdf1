// Stand-in for the Chat SDK (sdk.guru.*): a set of disposables disposed together; usable again after.
package sdk.guru.common;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableMap {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable d) {
        disposables.add(d);
    }

    public void dispose() {
        disposables.clear();
    }
}
