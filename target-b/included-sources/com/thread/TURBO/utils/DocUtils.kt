package com.thread.TURBO.utils

import android.content.Context
import com.thread.TURBO.MainApp

class DocUtils {


    companion object {
        private const val docDirName = "ParticipantDocument"
        @JvmStatic
        fun checkParticipantDocumentFileExits(context: Context,fileName:String): Boolean {
            // Same layout as getParticipantDocumentPath, e.g. study "7" and "a.pdf" give
            // "<filesDir>/7/ParticipantDocument/a.pdf".
            val fileFullPath =
                "${context.filesDir.absolutePath}/${MainApp.storageComponents.getApiClient().studyId}/$docDirName/$fileName"
            return Util.isFilePathExits(context, fileFullPath)
        }
        @JvmStatic
        fun getParticipantDocumentDir(context: Context): String {
            var dir =  Util.getDataDir(context, "${MainApp.storageComponents.getApiClient().studyId}/$docDirName")
            return dir.absolutePath
        }

        @JvmStatic
        fun getParticipantDocumentPath(context: Context, fileName: String): String {
            return "${context.filesDir.absolutePath}/${MainApp.storageComponents.getApiClient().studyId}/$docDirName/$fileName"
        }

        }

}
