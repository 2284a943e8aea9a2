/*
 * Offers factory functions for row decorators that restyle a rendered contact row. One reparses
 * the row text as HTML and makes its links tappable. The other paints the text in the accent
 * colour, underlines it, and turns the whole row into a button that opens a map query for that
 * text in a Custom Tab.
 */
package com.melvonor.melvonor.endpoint.contactmap.adapter

import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.melvonor.appschov2.essec.R

object ContactRowDecorators {

    @JvmStatic
    fun createHtmlDecorator(): ContactModel.ContactRowModel.RowDecorator {
        return object: ContactModel.ContactRowModel.RowDecorator {
            @Suppress("DEPRECATION")
            override fun decorate(
                compat: LinearLayoutCompat?,
                icon: AppCompatImageView?,
                text: AppCompatTextView?
            ) {
                // Reads back the text render already set, so this must run after the text is
                // filled. Clearing autoLinkMask stops setText from running automatic link
                // detection over the parsed spans.
                text?.let {
                    text.autoLinkMask = 0
                    text.text = when {
                        // From API 24 the flag puts a single line break after paragraph elements;
                        // older versions use the legacy one-argument call.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ->
                            Html.fromHtml(it.text.toString(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
                        else -> Html.fromHtml(it.text.toString())
                    }
                    // Without this movement method the link spans would be drawn but would not
                    // react to taps.
                    text.movementMethod = LinkMovementMethod.getInstance()
                }
            }

        }
    }

    @JvmStatic
    fun createAccentLinkDecorator(): ContactModel.ContactRowModel.RowDecorator {
        return object : ContactModel.ContactRowModel.RowDecorator {
            override fun decorate(compat: LinearLayoutCompat?, icon: AppCompatImageView?, text: AppCompatTextView?) {
                // Does nothing when the row container is null; the colour and underline also need
                // the text view.
                compat?.let { linearLayout ->
                    text?.let {
                        it.setTextColor(ContextCompat.getColor(linearLayout.context, R.color.colorAppThemeAccent))
                        it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    }

                    linearLayout.setOnClickListener {
                        val intentBuilder = CustomTabsIntent.Builder()
                        intentBuilder.setToolbarColor(ContextCompat.getColor(it.context, R.color.colorAppThemePrimary))
                        intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(it.context, R.color.colorAppThemeAccent))
                        intentBuilder.setExitAnimations(it.context, R.anim.slide_in_left, R.anim.slide_out_right)
                        intentBuilder.setStartAnimations(it.context, R.anim.slide_in_right, R.anim.slide_out_left)
                        intentBuilder.addDefaultShareMenuItem()
                        intentBuilder.setShowTitle(true)
                        intentBuilder.enableUrlBarHiding()
                        val tabsIntent: CustomTabsIntent = intentBuilder.build()
                        // The text is read at tap time and URL-encoded into the q parameter of a
                        // geo URI with 0,0 coordinates, so "1 Main St" becomes q=1%20Main%20St.
                        tabsIntent.launchUrl(it.context, Uri.parse("geo:0,0?q=${Uri.encode(text?.text?.toString())}"))
                    }
                }
            }
        }
    }
}
