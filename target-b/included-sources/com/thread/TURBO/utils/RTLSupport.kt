package com.thread.TURBO.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import applogger.AppLogger
import applogger.LogTags

class RTLSupport {

    enum class ViewType {
        BACKGROUND,
        LEFT_DRAWABLE,
        RIGHT_DRAWABLE,
        IMAGE_SOURCE
    }

    companion object {
        @JvmStatic
        fun setUIChangesForRTLLanguages(context: Context, view: View, id: Int, viewType: ViewType?) {
            val direction: Int = context.resources.configuration.layoutDirection
            // Outside RTL layouts this does nothing, so the view keeps its default resources.
            if (direction == View.LAYOUT_DIRECTION_RTL) {
                when(viewType){
                    ViewType.BACKGROUND -> {
                        view.background = context.getDrawable(id)
                    }
                    ViewType.LEFT_DRAWABLE -> {
                        // Both branches make the same call; any other view type throws
                        // ClassCastException.
                        if(view is AppCompatTextView)
                            view.setCompoundDrawablesWithIntrinsicBounds(id, 0,0,0)
                        else
                            (view as TextView).setCompoundDrawablesWithIntrinsicBounds(id, 0,0,0)
                    }
                    ViewType.RIGHT_DRAWABLE -> {
                        // Also sets the start-slot drawable with the other three slots cleared.
                        if(view is AppCompatTextView)
                            view.setCompoundDrawablesWithIntrinsicBounds(id, 0,0,0)
                        else
                            (view as TextView).setCompoundDrawablesWithIntrinsicBounds(id, 0,0,0)
                    }
                    ViewType.IMAGE_SOURCE -> {
                        // Throws ClassCastException if the view is not an ImageView.
                        val imageView : ImageView = view as ImageView
                        imageView.setImageResource(id)
                    }
                    else -> {
                        // Reached only when viewType is null, since every enum value has its own
                        // branch.
                        AppLogger.errorFormat(LogTags.rtl,"No condition matched.")
                    }
                }
            }
        }
    }


}
