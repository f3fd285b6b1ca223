// Stand-in for rx.core.binding: ties a subscription to a screen's CompositeDisposable (the same
// as RxKotlin's addTo), so it is disposed with the screen.
package rx.core.binding

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

fun Disposable.bindToLifecycle(compositeDisposable: CompositeDisposable): Disposable = addTo(compositeDisposable)
