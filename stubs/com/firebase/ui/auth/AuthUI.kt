// Stand-in for the FirebaseUI sign-in service, which is not rebuilt here: the sign-in Intent opens
// SignInStandInActivity, a plain e-mail form that signs the user in to the FirebaseAuth stand-in.
package com.firebase.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.et_kutils.NetworkUtils
import cz.jalmevel.et_kutils.appContext

class AuthUI private constructor() {
    class IdpConfig {
        class EmailBuilder {
            fun build() = IdpConfig()
        }
    }

    class SignInIntentBuilder {
        private var theme = 0
        /**
         * This stub ignores the logo, the providers and the Smart Lock flag, while FirebaseUI
         * applies each of them to its sign-in flow.
         */
        fun setLogo(logo: Int) = this
        fun setTheme(theme: Int) = apply { this.theme = theme }
        fun setAvailableProviders(providers: List<IdpConfig>) = this
        fun setIsSmartLockEnabled(enabled: Boolean) = this
        fun build() = Intent(appContext, SignInStandInActivity::class.java).putExtra(EXTRA_THEME, theme)
    }

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    companion object {
        @JvmStatic
        fun getInstance() = AuthUI()
    }
}

object ErrorCodes {
    const val NO_NETWORK = 1
}

class FirebaseUiException(val errorCode: Int) : Exception()

class IdpResponse(val error: FirebaseUiException?) {
    companion object {
        @JvmStatic
        fun fromResultIntent(data: Intent?) = data?.let {
            IdpResponse(if (it.hasExtra(EXTRA_ERROR)) FirebaseUiException(it.getIntExtra(EXTRA_ERROR, 0)) else null)
        }
    }
}

private const val EXTRA_THEME = "theme"
private const val EXTRA_ERROR = "error"

/** Signs in the typed e-mail and finishes RESULT_OK; offline it finishes with NO_NETWORK. */
class SignInStandInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(intent.getIntExtra(EXTRA_THEME, android.R.style.Theme_Material_Light))
        super.onCreate(savedInstanceState)
        val email = EditText(this).apply { hint = "E-mail"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }
        val signIn = Button(this).apply { text = "Přihlásit" }
        signIn.setOnClickListener {
            if (NetworkUtils.isOnline()) {
                FirebaseAuth.getInstance().signIn(email.text.toString())
                setResult(RESULT_OK)
            } else {
                setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_ERROR, ErrorCodes.NO_NETWORK))
            }
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(email)
            addView(signIn)
        })
    }
}
