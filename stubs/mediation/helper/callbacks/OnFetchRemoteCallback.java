// Stand-in for the ad mediation SDK's remote-config callback.
package mediation.helper.callbacks;

public interface OnFetchRemoteCallback {
    void onFetchValuesSuccess();

    void onFetchValuesFailed();

    void onUpdateSuccess(String appId);
}
