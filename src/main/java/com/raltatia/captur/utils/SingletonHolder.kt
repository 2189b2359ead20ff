package com.raltatia.captur.utils

/**
 * A singleton which takes an argument to the creator and allows
 * for lazy thread-safe creation of a component in a companion object.
 */

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {

    @Volatile
    private var instance: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                // The creator is released after its one use, and later calls ignore their
                // argument.
                creator = null
            }
        }
}
