/*
 * Lifecycle callbacks that a view passes on to its presenter: attach, detach and final destroy.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.presenter;

public interface BasePresenter {

    void onViewAttached();

    void onViewDetached();

    void onDestroy();
}
