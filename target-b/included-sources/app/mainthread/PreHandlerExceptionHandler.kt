package app.mainthread

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Only on API 26 and 27 does this pass coroutine exceptions to the thread's uncaught-exception
 * pre-handler. On every other API level it does nothing.
 */
class PreHandlerExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    /**
     * Cached lookup state:
     * * `this`: not looked up yet.
     * * `null`: no usable pre-handler method was found.
     * * [Method]: `getUncaughtExceptionPreHandler` method that was looked up reflectively.
     */
    @Volatile
    private var _preHandler: Any? = this

    private val preHandler: Method?
        get() {
            val cached = _preHandler
            // Using this as a sentinel lets a cached null mean "looked up, not found", so the
            // reflection runs at most once per instance.
            if (cached !== this) return cached as Method?
            val method = try {
                // Only a public static method is accepted, because it is invoked with a null
                // receiver. Any lookup failure caches null.
                Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                    .takeIf { m -> m.modifiers.let { Modifier.isPublic(it) && Modifier.isStatic(it) } }
            } catch (t: Throwable) {
                null
            }
            _preHandler = method
            return method
        }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O until Build.VERSION_CODES.P) {
            val preHandler = preHandler
            val handler = preHandler?.invoke(null) as? Thread.UncaughtExceptionHandler
            handler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
