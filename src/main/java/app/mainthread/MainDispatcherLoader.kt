/*
 * Builds the main-thread dispatcher once from a Handler on the main looper. It also adds a Looper
 * extension that returns an asynchronous Handler where the platform allows one, and otherwise
 * falls back to an ordinary Handler.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainDispatcherLoader {

    /**
     * Null if building the handler or its context throws, because runCatching swallows the
     * failure.
     */
    val main: MainDispatcherBase? = runCatching {
        HandlerContext(Looper.getMainLooper().asHandler(async = true))
    }.getOrNull()
}

@Volatile
private var choreographer: Choreographer? = null

fun Looper.asHandler(async: Boolean): Handler {
    if (!async) return Handler(this)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // API 28 and later have a static createAsync factory, which is called here by reflection
        // with a null receiver.
        return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, this) as Handler
    }
    return try {
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
        ).newInstance(this, null, true)
    } catch (e: NoSuchMethodException) {
        // Hidden constructor absent. Fall back to non-async constructor.
        Handler(this)
    }
}
