package util

/**
 * Holds the one instance of a class whose constructor takes an argument; the first
 * getInstance call creates it and later calls return it whatever argument they pass.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val existing = instance
        if (existing != null) {
            return existing
        }
        return synchronized(this) {
            val created = instance ?: creator!!(arg)
            instance = created
            creator = null
            created
        }
    }
}
