package app.mainthread

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Base of the main-thread [MainCoroutineDispatcher] implementations that also support [Delay].
 */
internal sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay
