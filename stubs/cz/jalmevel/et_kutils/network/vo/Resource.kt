// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.network.vo

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

enum class Status { SUCCESS, ERROR, ERROR_CONNECTION, LOADING }

data class Resource<out T>(val status: Status, val data: T?, val message: String?)

/** Every emission, up to and including the first that is not LOADING. */
fun <T> LiveData<Resource<T>>.observeOnceWhenFinished(owner: LifecycleOwner, onChanged: (Resource<T>) -> Unit) =
    observe(owner, object : Observer<Resource<T>> {
        override fun onChanged(value: Resource<T>) {
            if (value.status != Status.LOADING) removeObserver(this)
            onChanged(value)
        }
    })
