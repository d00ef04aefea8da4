/*
 * Callback contract for create, share, feedback, license and about click actions.
 */
package sticker.maker.activities;

interface CheckRefreshClickListener {

    void onCreateClick();

    void OnShareClick();

    void onFeedbackClick();

    void onLicenseClick();

    void onAboutClick();
}
