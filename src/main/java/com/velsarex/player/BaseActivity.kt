/*
 * Base activity that gives subclasses one progress dialog, error alerts, a flow for adding a
 * playlist by URL, and navigation helpers. addPlaylistWithUrl downloads the playlist off the UI
 * thread and then either shows an error or calls showListResult. That method checks MyDB for an
 * existing list under the address and otherwise opens ValidListScreen with the playlist JSON and
 * both addresses. Addresses without "pastebin" are first loaded in a WebView, so the address the
 * page finishes at is the one checked and passed on.
 */
package com.velsarex.player

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import cn.pedant.SweetAlert.SweetAlertDialog

import com.example.util.tickydb.MyDB
import com.facebook.FacebookSdk
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.velsarex.player.data.TickyPlaylist
import com.velsarex.player.views.WebActivity

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

open class BaseActivity : AppCompatActivity() {

    /**
     * Holds at most one dialog: showProgress replaces it and hideProgress dismisses it and sets it
     * to null.
     */
    private var progressDialog: SweetAlertDialog? = null

    fun showProgress(title: Int, cancellable: Boolean) {
        if (isDestroyed) return
        // Any earlier dialog is dismissed first, so repeated calls never stack dialogs.
        hideProgress()
        progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        progressDialog?.progressHelper?.barColor = Color.parseColor("#e62117")
        progressDialog?.setTitle(title)
        progressDialog?.setCancelable(cancellable)
        progressDialog?.show()
    }

    fun hideProgress() {
        if (isDestroyed) return
        // A null field means no dialog is showing, so the call does nothing.
        val pd = progressDialog ?: return
        pd.dismiss()
        progressDialog = null
    }

    override fun onDestroy() {
        hideProgress()
        super.onDestroy()
    }

    fun addPlaylistWithUrl(url: String, dynamic: Boolean) {
        showProgress(R.string.lblSearchinglist, false)
        doAsync {
            // Spaces are stripped before the download; a null second value in the pair means no
            // playlist was found.
            val result = TickyPlaylist.downloadPlaylistWithFlexibleUrl(url.replace(" ", ""))
            uiThread {
                hideProgress()
                if (result.second == null) {
                    showErrorAlert(R.string.lblUrlNotFound)
                } else {
                    // The pair's first value becomes the address checked for duplicates, while the
                    // typed url is passed on as "link".
                    showListResult(result.first, url, result.second!!, dynamic)
                }
            }
        }
    }

    fun showErrorAlert(title: Int) {
        // The dialog is posted to the UI thread, so callers on background threads can use this
        // too.
        runOnUiThread {
            SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).apply {
                setTitle(title)
                setCancelable(false)
                setConfirmText(getString(R.string.lblAceptar))
                setConfirmClickListener { it.dismissWithAnimation() }
                show()

                // A dialog builds its views on the first show, so the button is looked up only
                // after show().
                val confirmButton = getButton(SweetAlertDialog.BUTTON_CONFIRM)
                confirmButton?.apply {
                    background = ResourcesCompat.getDrawable(this@BaseActivity.resources, R.drawable.confirm_button, null)
                    (parent as View).apply {
                        // The button's parent must use LinearLayout parameters for this cast; the
                        // height of 160 is in pixels.
                        layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                            height = 160
                        }
                    }
                }
            }
        }
    }

    protected fun showListResult(url: String, writeUrl: String, result: TickyPlaylist, dynamic: Boolean) {
        val db = MyDB(this)

        // A plain substring test picks the direct path; every other address is resolved through a
        // WebView first.
        if (url.contains("pastebin")) {
            val lists = db.getVideoLists(url)
            // Any row stored under the address counts as already added and stops the add.
            if (lists != null && lists.count > 0) {
                showErrorAlert(R.string.lblAlreadyAddedThisLIst)
            } else {
                startActivity(Intent(this, ValidListScreen::class.java).apply {
                    putExtra("content", result.toJson().toString())
                    putExtra("url", url)
                    putExtra("link", writeUrl)
                    if (dynamic) putExtra("dynamic", true)
                })
            }
            // The cursor and the database are closed after the single check in this branch.
            lists?.close()
            db.close()
        } else {
            runOnUiThread {
                // If building the WebView with the activity throws Resources.NotFoundException,
                // the application context from FacebookSdk is used instead.
                val webView = try {
                    WebView(this)
                } catch (throwable: Resources.NotFoundException) {
                    WebView(FacebookSdk.getApplicationContext())
                }

                // Load the page to resolve its final address before checking it. Only the first
                // finished load is checked: the view is then released, so one add opens one screen.
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, link: String) {
                        view.webViewClient = WebViewClient()
                        view.destroy()
                        // link is the address that onPageFinished reports, which can differ from
                        // the one loaded; the database stays open until this check.
                        val lists = db.getVideoLists(link)
                        if (lists != null && lists.count > 0) {
                            showErrorAlert(R.string.lblAlreadyAddedThisLIst)
                        } else {
                            startActivity(Intent(this@BaseActivity, ValidListScreen::class.java).apply {
                                putExtra("content", result.toJson().toString())
                                putExtra("url", link)
                                putExtra("link", writeUrl)
                                if (dynamic) putExtra("dynamic", true)
                            })
                        }
                        lists?.close()
                        db.close()
                    }
                }
                webView.loadUrl(url)
            }
        }
    }

    open fun openHelp() {
        startActivity(Intent(this, HelpActivity::class.java))
    }

    open fun openNotificaciones() {
        startActivity(Intent(this, NotificationActivity::class.java))
    }

    open fun createRateIntent() {
        val packageName = this.packageName
        try {
            // The market: scheme opens the store app; without a handler, ActivityNotFoundException
            // leads to the web page.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    open fun navigateURL(url: String) {
        startActivity(Intent(this, WebActivity::class.java).apply {
            putExtra("url", url)
        })
    }

    open fun isGooglePlayServicesAvailable(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val status = apiAvailability.isGooglePlayServicesAvailable(this)
        // Any status other than SUCCESS, including one that needs an update, gives false.
        return status == ConnectionResult.SUCCESS
    }
}
