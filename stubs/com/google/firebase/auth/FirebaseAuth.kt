// Stand-in for the Firebase Authentication sign-in service, which is not rebuilt here: one user in
// memory, signed in by the sign-in stand-in (com.firebase.ui.auth.SignInStandInActivity).
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = mutableListOf<AuthStateListener>()

    var currentUser: FirebaseUser? = null
        private set

    /** Like the service, tells the new listener the current state at once. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun signOut() = changeUser(null)

    /** The sign-in stand-in's way in. */
    fun signIn(email: String) = changeUser(FirebaseUser(email))

    private fun changeUser(user: FirebaseUser?) {
        currentUser = user
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The stand-in's e-mail sign-in counts as verified; it keeps no photo. */
class FirebaseUser(val email: String?) {
    var displayName: String? = null
        private set
    val photoUrl: Uri? = null
    val isEmailVerified = true

    /**
     * In this stub the task completes at once with no refresh, while Firebase's reload fetches the
     * user's data from the server.
     */
    fun reload(): Task<Void> = Tasks.forResult(null)

    /**
     * In this stub the name is set at once and the task has already completed, while Firebase
     * sends the change to the server and completes later.
     */
    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        displayName = request.displayName
        return Tasks.forResult(null)
    }
}

class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null
        fun setDisplayName(displayName: String?) = apply { this.displayName = displayName }
        fun build() = UserProfileChangeRequest(displayName)
    }
}
