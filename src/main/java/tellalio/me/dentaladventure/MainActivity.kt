/*
 * Hosts web games in an embedded WebView behind a home screen of buttons, showing an interstitial
 * ad before a game starts when one has loaded. onCreate configures the WebView, requests one ad
 * and sets click handlers that swap the home views for the WebView and back, with a confirmation
 * dialog on exit. The WebView and a splash flag sit in the companion object so the nested
 * WebViewClient can reach them. After the first finished page, that client removes the loading
 * background three seconds later and sets the flag. onDestroy destroys this instance's WebView and
 * clears the shared reference only if it still points there.
 */
package tellalio.me.dentaladventure

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class MainActivity : AppCompatActivity() {

    /**
     * Null until onAdLoaded runs, and reset to null after a failed load or after the ad is shown,
     * so one loaded ad is shown at most once.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private val TAG = "MainActivity"

    companion object {
        /**
         * Shared by all instances of this activity; each onCreate replaces it and its onDestroy clears it.
         */
        var webView: WebView? = null
        /**
         * Turns true only when the delayed background removal has run; onCreate resets it to false
         * so a new activity's first page clears its splash again.
         */
        var isSplashGone = false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // ad
        MobileAds.initialize(this) {}

        val playGame: Button = findViewById(R.id.playGame)
        val imageGame: ImageView = findViewById(R.id.imageGame)
        val backGame: Button = findViewById(R.id.backGame)

        // Overwrites the shared reference, so MyWebClient now acts on this activity's view.
        webView = findViewById(R.id.webView)
        val webSettings: WebSettings = webView!!.settings
        webSettings.loadsImagesAutomatically = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.allowContentAccess = true

        webView?.setBackgroundColor(Color.TRANSPARENT)
        // Serves as the splash image until MyWebClient clears it after the first page load.
        webView!!.setBackgroundResource(R.drawable.loading)
        isSplashGone = false

        // clears the loading background once the first page has finished
        webView!!.webViewClient = MyWebClient()

        val otherApplication: View = findViewById(R.id.otherApplication)
        val moreGamesWrapper: View = findViewById(R.id.moreGamesWrapper)
        val moreGameOne: View = findViewById(R.id.moreGameOne)

        val homeWebsiteButton: View = findViewById(R.id.homeWebsiteButton)
        val homeDiscordButton: View = findViewById(R.id.homeDiscordButton)
        val homeYoutubeButton: View = findViewById(R.id.homeYoutubeButton)
        val homeTiktokButton: View = findViewById(R.id.homeTiktokButton)


        // force landscape screen
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Only switches when the current orientation is portrait; a landscape start keeps the
            // default request.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        window.statusBarColor = Color.TRANSPARENT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        backGame.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.apply {
                setCancelable(true)
                setTitle("CONFIRM ACTION")
                setMessage("Are you sure you want to exit this game?")
                setPositiveButton("SURE") { _, _ ->
                    webView!!.loadUrl("about:blank")
                    playGame.visibility = View.VISIBLE
                    imageGame.visibility = View.VISIBLE
                    moreGamesWrapper.visibility = View.VISIBLE
                    otherApplication.visibility = View.VISIBLE
                    webView?.visibility = View.GONE
                    backGame.visibility = View.GONE
                }
                // Does nothing, so the dialog just closes and the game keeps running.
                setNegativeButton("NO") { _, _ ->

                }
            }
            builder.create().show()
        }

        // ad
        val adRequest = AdRequest.Builder().build()
        // Loads asynchronously and only once per onCreate; play clicks made before onAdLoaded, or
        // after the ad has been shown, start the game without an ad.
        InterstitialAd.load(
            this,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.toString())
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                }
            })

        playGame.setOnClickListener {
            if (mInterstitialAd != null) {
                // The field is cleared right after show so the next click cannot show the same ad
                // again.
                mInterstitialAd?.show(this@MainActivity)
                mInterstitialAd = null
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }
            playGame.visibility = View.GONE
            imageGame.visibility = View.GONE
            moreGamesWrapper.visibility = View.GONE
            otherApplication.visibility = View.GONE
            webView?.visibility = View.VISIBLE
            backGame.visibility = View.VISIBLE

            // this game url
            webView?.loadUrl("https://games.example/embed/dental-adventure?webview")
        }

        // Same flow as playGame with a different URL; both handlers share the single loaded ad, so
        // whichever is clicked first shows it.
        moreGameOne.setOnClickListener {
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this@MainActivity)
                mInterstitialAd = null
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }
            playGame.visibility = View.GONE
            imageGame.visibility = View.GONE
            moreGamesWrapper.visibility = View.GONE
            otherApplication.visibility = View.GONE
            webView?.visibility = View.VISIBLE
            backGame.visibility = View.VISIBLE

            // other game url
            webView?.loadUrl("https://games.example/embed/dark-cut?webview")
        }

        homeWebsiteButton.setOnClickListener {
            openWebLink("https://studio.example/")
        }

        homeDiscordButton.setOnClickListener {
            openWebLink("https://discord.gg/EXAMPLE")
        }

        homeYoutubeButton.setOnClickListener {
            openWebLink("https://www.youtube.com/@examplestudio")
        }

        homeTiktokButton.setOnClickListener {
            openWebLink("https://www.tiktok.com/@examplestudio")
        }
    }

    override fun onDestroy() {
        // Looks up its own view instead of using the shared field, because a newer instance's
        // onCreate may already have replaced that field; clearing only on a match keeps the newer
        // view reachable.
        val ownWebView: WebView = findViewById(R.id.webView)
        if (webView == ownWebView) webView = null
        ownWebView.destroy()
        super.onDestroy()
    }

    fun openWebLink(fullLink: String) {
        // ACTION_VIEW lets the system choose an app for the link; if none exists, the exception is
        // caught and the click does nothing.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fullLink))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no installed app can view the link
        }
    }

    /**
     * Declared as a non-inner class, so it holds no activity reference and reaches the view and
     * flag through the companion object.
     */
    class MyWebClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // Until the next onCreate, later page loads, including about:blank, leave the background.
            if (!isSplashGone) {
                // Posted to the main looper with a 3000 ms delay, so the splash stays up for three
                // seconds after the first page finishes.
                Handler(Looper.getMainLooper()).postDelayed({
                    Log.i("tag", "This'll run 3 seconds later")
                    // Acts on the shared webView, not on the view passed in, so it targets
                    // whichever activity set that field most recently.
                    webView?.setBackgroundDrawable(null)
                    webView?.setBackgroundColor(Color.TRANSPARENT)
                    isSplashGone = true
                }, 3000)
            }
            super.onPageFinished(view, url)
        }
    }
}
