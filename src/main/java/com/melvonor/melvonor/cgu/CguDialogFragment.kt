package com.melvonor.melvonor.cgu

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.util.Linkify
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import com.melvonor.melvonor.BaseActivity
import com.melvonor.melvonor.DialogActivity
import com.melvonor.melvonor.PrivateActivity
import com.melvonor.melvonor.login.LoginActivity
import com.melvonor.melvonor.login.utils.SessionPrefs
import com.melvonor.melvonor.utils.navigation.LogoutHandler
import com.melvonor.appschov2.essec.R

/**
 * Hosts the CGU (terms of service) dialog.
 *
 * On [LoginActivity] the buttons are forwarded to the activity; elsewhere
 * the negative button logs out and the positive button stores the
 * accepted CGU version.
 *
 * Buttons are disabled until the user scrolls to the bottom of the
 * CGU text.
 */
class CguDialogFragment : DialogFragment() {

    private var negativeButton: Button? = null
    private var positiveButton: Button? = null
    private var scrollView: NestedScrollView? = null
    private lateinit var alertDialog: AlertDialog

    /**
     * Stays 0 until onCreateDialog reads the arguments; onDestroyView treats 0 like the default
     * text.
     */
    private var cguRefId: Int = 0

    /**
     * True once the positive button was pressed; the hosting
     * [PrivateActivity] is then recreated when the dialog goes away.
     */
    private var recreateOnConfirm = false

    /**
     * Both buttons always share the same enabled state and color; a button that was not found is
     * skipped.
     */
    private fun applyButtonState(enabled: Boolean) {
        negativeButton?.let {
            it.isEnabled = enabled
            it.setTextColor(
                ContextCompat.getColor(
                    it.context,
                    if (enabled) R.color.colorAppThemePrimary else android.R.color.darker_gray
                )
            )
        }
        positiveButton?.let {
            it.isEnabled = enabled
            it.setTextColor(
                ContextCompat.getColor(
                    it.context,
                    if (enabled) R.color.colorAppThemePrimary else android.R.color.darker_gray
                )
            )
        }
    }

    /**
     * Only the first matching branch runs. A confirm in a non-DialogActivity host recreates it.
     * Otherwise, with the default CGU text, the activity finishes, which includes a confirm inside
     * a DialogActivity.
     */
    override fun onDestroyView() {
        when {
            recreateOnConfirm && activity !is DialogActivity ->
                (activity as? PrivateActivity)?.recreate()
            cguRefId == 0 || cguRefId == R.string.cgu ->
                activity?.finish()
        }
        super.onDestroyView()
    }

    /** Back at login counts as declining: the new session is dropped. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (activity as? LoginActivity)?.onCguDeclined()
    }

    override fun onStart() {
        super.onStart()
        // super.onStart() shows the dialog, so the views below can only be looked up after it.
        alertDialog.let { ad ->
            ad.findViewById<TextView>(R.id.alertTitle)?.apply {
                setTextColor(ContextCompat.getColor(context, R.color.colorAppThemePrimary))
            }
            ad.findViewById<TextView>(android.R.id.message)?.apply {
                autoLinkMask = Linkify.ALL
                setTextIsSelectable(true)
            }
            negativeButton = (ad.findViewById<View>(android.R.id.button2) as? Button)?.apply {
                setBackgroundColor(Color.TRANSPARENT)
            }
            positiveButton = (ad.findViewById<View>(android.R.id.button1) as? Button)?.apply {
                setBackgroundColor(Color.TRANSPARENT)
            }
            scrollView = (ad.findViewById<View>(R.id.scrollView) as? NestedScrollView)?.also { sv ->
                // Re-check the bottom condition after every scroll.
                sv.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                    override fun onScrollChanged() {
                        // Passes itself so the listener can detach once the bottom is reached.
                        updateScrollState(sv, this)
                    }
                })
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The getInt default covers a missing key; the elvis covers null arguments.
        cguRefId = arguments?.getInt("cguRef", R.string.cgu) ?: R.string.cgu
        val cguVersionRefId = arguments?.getInt("cguVersionRef", R.string.cgu_version) ?: R.string.cgu_version

        // Throws if the fragment is not attached to a context.
        val builder = AlertDialog.Builder(context!!, R.style.AppTheme)
            .setTitle(R.string.cgu_title)
            .setMessage(resources.getString(cguRefId))

        when (activity) {
            is LoginActivity -> builder.setNegativeButton(android.R.string.no) { _, _ ->
                (activity as? LoginActivity)?.onCguDeclined()
                    ?: LogoutHandler().logout(requireContext(), activity !is DialogActivity)
            }
            else -> builder.setNegativeButton(R.string.cgu_disconnect) { _, _ ->
                (activity as? LoginActivity)?.onCguDeclined()
                    ?: LogoutHandler().logout(requireContext(), activity !is DialogActivity)
            }
        }

        // The version resource must hold integer text, or toInt() throws on confirm.
        alertDialog = builder
            .setPositiveButton(android.R.string.ok) { _, _ ->
                recreateOnConfirm = true
                // Outside the login flow, store the accepted CGU version.
                (activity as? LoginActivity)?.onCguAccepted()
                    ?: SessionPrefs.saveVersionCode(requireContext(), getString(cguVersionRefId).toInt())
            }
            .create()

        // Apply the button state once the dialog is shown.
        alertDialog.setOnShowListener {
            // With no scroll view found, both buttons stay disabled.
            val sv = scrollView
            applyButtonState(sv?.let { isAtBottom(it) } ?: false)
        }

        // Hosts other than BaseActivity get a custom window animation.
        if (activity !is BaseActivity) {
            alertDialog.window?.attributes?.windowAnimations = R.style.CguDialogAnimation
        }

        return alertDialog
    }

    /** Returns true when the scroll view has reached (or never needed to move past) the bottom of its content. */
    private fun isAtBottom(sv: NestedScrollView): Boolean {
        // Example: child bottom 1200, height 800, scrollY 400 gives 0, so at bottom. Short text:
        // child bottom 500, height 800, scrollY 0 gives -300, so buttons enable at once.
        val bottom = sv.getChildAt(0).bottom - sv.height - sv.scrollY
        return bottom <= 0
    }

    /**
     * Re-evaluates whether the scroll position qualifies as "bottom",
     * applies the button state and, once the bottom is reached, detaches
     * the scroll listener.
     */
    private fun updateScrollState(sv: NestedScrollView, listener: ViewTreeObserver.OnScrollChangedListener?) {
        val atBottom = isAtBottom(sv)
        applyButtonState(atBottom)
        // After removal, scrolling back up leaves the buttons enabled.
        if (atBottom && listener != null) {
            // Bottom reached — no need to keep the listener attached.
            sv.viewTreeObserver?.removeOnScrollChangedListener(listener)
        }
    }

    companion object {
        /**
         * Creates the dialog with optional string resource IDs for the
         * CGU text and the CGU version.
         */
        fun newInstance(cguRef: Int? = null, cguVersionRef: Int? = null): CguDialogFragment {
            // Null arguments leave their keys out, so onCreateDialog falls back to the default
            // resources.
            return CguDialogFragment().apply {
                arguments = Bundle().apply {
                    cguRef?.let { putInt("cguRef", it) }
                    cguVersionRef?.let { putInt("cguVersionRef", it) }
                }
            }
        }
    }
}
