/*
 * Wraps the mediation helper's banner, interstitial, native and native-banner calls so that each
 * one passes the current purchase flag and the matching priority key from Constant. The purchase
 * flag comes from isPurchased, which reads the MyPREFERENCES file and PrefManager;
 * setPurchasedValue writes that file. The interstitial overloads that take an Intent move on to
 * the next screen from the dismiss callback, the error callback and the catch block. The native
 * loaders show their container when an ad loads and hide it on error. The file also holds a
 * network check, a rating-prompt flag and a dialog that sends the user to the app's system
 * settings.
 */
package sticker.maker.ads

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd

import mediation.helper.MediationAdHelper
import mediation.helper.banner.MediationAdBanner
import mediation.helper.banner.OnBannerAdListener
import mediation.helper.bannerNativeAd.MediationNativeBanner
import mediation.helper.bannerNativeAd.OnNativeBannerListener
import mediation.helper.interstitial.MediationAdInterstitial
import mediation.helper.interstitial.OnInterstitialAdListener
import mediation.helper.nativead.MediationNativeAd
import mediation.helper.nativead.OnNativeAdListener
import mediation.helper.util.Constant

import sticker.maker.R
import sticker.maker.constants.PrefManager

class AdsUtils {
    companion object {
        var exitButtonClicked = false
        var mainActivityOnResumeCalled = false
        var KEY_VIDEO_FILE_URI = "key_video_file_uri"
        var KEY_PLAY_VIDEO_FILE_NAME = "KEY_PLAY_VIDEO_FILE_NAME"
        var WHATSDIR_URI = "whats_dir_uri"
        /**
         * Names the one preferences file that the rating and purchase methods read and write.
         * Renaming it leaves values stored under the old name unread.
         */
        var MyPREFERENCES = "PREFS_3"
        var gotoSplashActivity = true


        /**
         * Passes a null listener, so nothing here reacts to whether the interstitial prepares
         * successfully.
         */
        fun initAds(context: Activity) {
            MediationAdInterstitial.initInterstitialAd(
                isPurchased(context), context,
                Constant.KEY_PRIORITY_INTERSTITIAL_AD, null
            )
        }

        /**
         * The context is cast to Activity outside any try, so a non-Activity Context throws
         * ClassCastException to the caller. Only load errors get a reaction, and that reaction is
         * a log line.
         */
        fun loadBanner(context: Context, layout: ConstraintLayout) {
            MediationAdBanner.showBanner(
                isPurchased(context),
                context as Activity,
                layout,
                Constant.KEY_PRIORITY_BANNER_AD,
                object : OnBannerAdListener {
                    override fun onLoaded(adType: Int) {}
                    override fun onError(errorMessage: String) {
                        Log.d("de_t", "onError: $errorMessage")
                    }

                    override fun onAdClicked(adType: Int) {}
                    override fun onFacebookAdCreated(facebookBanner: AdView) {}
                })
        }

        /**
         * Shared log tag for the interstitial overloads and the native-banner error.
         */
        val TAG = "de_whatads"

        /**
         * This overload only shows the ad and starts no navigation. The Activity cast is inside
         * the try, so a non-Activity context is printed rather than thrown.
         */
        fun loadInterstitial(context: Context) {
            try {
                MediationAdInterstitial.showInterstitialAd(
                    isPurchased(context), context as Activity,
                    Constant.KEY_PRIORITY_INTERSTITIAL_AD,
                    object : OnInterstitialAdListener {
                        override fun onLoaded(adType: Int) {}
                        override fun onError(errorMessage: String) {
                            Log.d(TAG, "onError: $errorMessage")
                        }

                        override fun onBeforeAdShow() {
                            Log.d(TAG, "onBeforeAdShow: ")
                        }

                        override fun onAdClicked(adType: Int) {}
                        override fun onDismissed(adType: Int) {}
                        override fun onFacebookAdCreated(facebookFrontAD: InterstitialAd) {}
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The intent is started from onDismissed, from onError or from the catch block, so the
         * next screen opens whether or not an ad appears.
         */
        fun loadInterstitial(context: Activity, intent: Intent) {
            try {
                MediationAdInterstitial.showInterstitialAd(
                    isPurchased(context), context,
                    Constant.KEY_PRIORITY_INTERSTITIAL_AD,
                    object : OnInterstitialAdListener {
                        override fun onLoaded(adType: Int) {}
                        override fun onError(errorMessage: String) {
                            Log.d(TAG, "onError: $errorMessage")
                            context.startActivity(intent)
                            // overridePendingTransition(0, 0) right after startActivity turns off
                            // the enter and exit animation for this launch.
                            context.overridePendingTransition(0, 0)
                        }

                        override fun onBeforeAdShow() {
                            Log.d(TAG, "onBeforeAdShow: ")
                        }

                        override fun onAdClicked(adType: Int) {}
                        override fun onDismissed(adType: Int) {
                            context.startActivity(intent)
                            context.overridePendingTransition(0, 0)
                        }

                        override fun onFacebookAdCreated(facebookFrontAD: InterstitialAd) {}
                    })
            } catch (e: Exception) {
                context.startActivity(intent)
                context.overridePendingTransition(0, 0)
                e.printStackTrace()
            }
        }

        /**
         * The caller's listener receives every callback unchanged, so any navigation or cleanup is
         * the caller's job.
         */
        fun loadInterstitial(context: Activity, callBack: OnInterstitialAdListener) {
            try {
                MediationAdInterstitial.showInterstitialAd(
                    isPurchased(context), context,
                    Constant.KEY_PRIORITY_INTERSTITIAL_AD,
                    callBack
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same flow as the Intent-only overload. When finishActiivty is true, the current Activity
         * is also finished in each of the three paths, so Back does not return to it.
         */
        fun loadInterstitial(context: Activity, intent: Intent, finishActiivty: Boolean) {
            try {
                MediationAdInterstitial.showInterstitialAd(
                    isPurchased(context), context,
                    Constant.KEY_PRIORITY_INTERSTITIAL_AD,
                    object : OnInterstitialAdListener {
                        override fun onLoaded(adType: Int) {}
                        override fun onError(errorMessage: String) {
                            Log.d(TAG, "onError: $errorMessage")
                            context.startActivity(intent)
                            if(finishActiivty) context.finish()
                            context.overridePendingTransition(0, 0)
                        }

                        override fun onBeforeAdShow() {
                            Log.d(TAG, "onBeforeAdShow: ")
                        }

                        override fun onAdClicked(adType: Int) {}
                        override fun onDismissed(adType: Int) {
                            context.startActivity(intent)
                            if(finishActiivty) context.finish()
                            context.overridePendingTransition(0, 0)
                        }

                        override fun onFacebookAdCreated(facebookFrontAD: InterstitialAd) {}
                    })
            } catch (e: Exception) {
                context.startActivity(intent)
                e.printStackTrace()
                if(finishActiivty) context.finish()
                context.overridePendingTransition(0, 0)
            }
        }

        /**
         * Glide loads each image URL the helper supplies into the given ImageView, using this
         * context.
         */
        fun loadNativeAds(context: Context, layout: ConstraintLayout) {
            MediationNativeAd(
                isPurchased(context), layout, context,
                context.getString(R.string.app_name),
                object : MediationAdHelper.ImageProvider {
                    override fun onProvideImage(view: ImageView, url: String) {
                        Glide.with(context).load(url).into(view)
                    }
                })
            MediationNativeAd.loadAD(Constant.KEY_PRIORITY_NATIVE_AD, object : OnNativeAdListener {
                override fun onLoaded(adType: Int) {
                    // The container becomes visible only once an ad has loaded.
                    layout.visibility = View.VISIBLE
                }

                override fun onError(errorMessage: String) {
                    Log.d("de_native", "onError: $errorMessage")
                    // GONE rather than INVISIBLE, so a failed ad leaves no empty space in the
                    // layout.
                    layout.visibility = View.GONE
                }

                override fun onAdClicked(adType: Int) {}
            })
        }

        /**
         * Here the same MediationNativeBanner instance is built and then loaded in one chain.
         * Visibility follows the same rule as loadNativeAds.
         */
        fun loadNativeBanner(context: Context, layout: ConstraintLayout) {
            MediationNativeBanner(
                isPurchased(context), layout, context,
                context.getString(R.string.app_name),
                object : MediationAdHelper.ImageProvider {
                    override fun onProvideImage(view: ImageView, url: String) {
                        Glide.with(context).load(url).into(view)
                    }
                })
                .loadAD(Constant.KEY_PRIORITY_NATIVE_AD, object : OnNativeBannerListener {
                    override fun onLoaded(adType: Int) {
                        layout.visibility = View.VISIBLE
                    }

                    override fun onError(errorMessage: String) {
                        Log.d(TAG, "onError: native_banner")
                        layout.visibility = View.GONE
                    }

                    override fun onAdClicked(adType: Int) {}
                })
        }


        /**
         * Returns false if the connectivity service is unavailable.
         */
        fun isNetworkConnected(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                    ?: return false
            // On API 23 and above, the capabilities of the active network must include Wi-Fi,
            // cellular, Ethernet or VPN. A network with only another transport, such as Bluetooth,
            // counts as disconnected, and no active network gives null capabilities and false.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                (networkCapabilities != null
                        && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)))
            } else {
                // On older APIs only Wi-Fi or mobile types count. A null activeNetworkInfo makes
                // both comparisons false, so the result is false.
                val activeNetwork = connectivityManager.activeNetworkInfo
                (activeNetwork?.type == ConnectivityManager.TYPE_WIFI
                        || activeNetwork?.type == ConnectivityManager.TYPE_MOBILE)
            }
        }


        /**
         * Defaults to true until updateRatingValue stores false. Nothing in this class sets it
         * back, so for example a fresh install gives true and every call after the update gives
         * false.
         */
        fun checkRatingValue(context: Context): Boolean {
            val sharedPreferences = context.getSharedPreferences(
                MyPREFERENCES, Context.MODE_PRIVATE
            )
            return sharedPreferences.getBoolean("RATING_VALUE_3", true)
        }

        fun updateRatingValue(context: Context) {
            val sharedPreferences = context.getSharedPreferences(
                MyPREFERENCES, Context.MODE_PRIVATE
            )
            val editor = sharedPreferences.edit()
            editor.putBoolean("RATING_VALUE_3", false)
            editor.apply()
        }

        /**
         * The package URI points the app-details settings screen at this app, where the user can
         * grant permissions.
         */
        private fun openSettings(context: Context) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            context.startActivity(intent)
        }

        /**
         * Both buttons cancel the dialog first. GOTO SETTINGS then opens this app's details page.
         */
        fun showSettingsDialog(context: Context) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Need Permissions")
            builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
            builder.setPositiveButton("GOTO SETTINGS") { dialog, which ->
                dialog.cancel()
                openSettings(context)
            }
            builder.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }
            // Any exception from showing the dialog is printed rather than thrown to the caller.
            try {
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Stores the flag under "kup" in MyPREFERENCES, the same key that isPurchased reads.
         */
        fun setPurchasedValue(context: Context, isPurchased: Boolean) {
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(
                MyPREFERENCES, Context.MODE_PRIVATE
            )
            val editor = sharedPreferences.edit()
            editor.putBoolean("kup", isPurchased)
            // apply writes to disk in the background, but SharedPreferences updates its in-memory
            // copy at once, so a following isPurchased call already sees the new value.
            editor.apply() // Asynchronous operation
        }

        /**
         * Either source is enough. For example, "kup" false with PrefManager reporting a purchase
         * still returns true. Every ad loader in this class passes this result as its first
         * argument.
         */
        fun isPurchased(context: Context): Boolean {
            val preferences =
                context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)
            // It defaults to false, so ads load until a purchase has been stored, here or by the
            // billing flow in PrefManager.
            return preferences.getBoolean("kup", false) || PrefManager(context).getUserPurchase()
        }
    }
}
