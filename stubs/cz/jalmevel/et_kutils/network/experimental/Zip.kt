// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/** Pairs the latest values of a and b, from the time both have emitted. */
@Suppress("UNCHECKED_CAST")
fun <A, B> zip(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> = MediatorLiveData<Pair<A, B>>().apply {
    val latest = arrayOfNulls<Any>(2)
    val emitted = BooleanArray(2)
    fun update(index: Int, value: Any?) {
        latest[index] = value
        emitted[index] = true
        if (emitted.all { it }) this.value = Pair(latest[0] as A, latest[1] as B)
    }
    addSource(a) { update(0, it) }
    addSource(b) { update(1, it) }
}
