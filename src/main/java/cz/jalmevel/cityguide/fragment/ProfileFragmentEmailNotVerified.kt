/*
 * Shows the signed-in Firebase user's profile as a dynamic widget list, or a sign-in prompt when
 * nobody is signed in, and handles pairing an MPLA card with that profile. Control runs from the
 * widget provider's loadData and from auth, sign-in and card callbacks into showData, which
 * rebuilds the whole list each time the view model's sectionsDashboard emits. Saving writes the
 * name and the chosen extra fields back through a Firebase profile update. Card pairing goes from
 * sendPermission to showPermissionResult or the card picker, and then to cardCreated, which stores
 * the card in CityguidePrefs and redraws. Both FirebaseAuth and CityguidePrefs are state shared by
 * all of these paths.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.PermissionLinkRes
import cz.jalmevel.cityguide.model.maskedPan
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.widget.CircleImageWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoNeutralDialog
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import timber.log.Timber
import java.util.Calendar
import java.util.TreeMap

class ProfileFragmentEmailNotVerified : BaseDynamicWidgetFragmentV2(), MplaCardPickerDialogFragmentDelegate {

    /**
     * Created on first use and reused by every listener and callback in the fragment, so they all
     * read the same currentUser.
     */
    val auth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    /**
     * Widget provider that owns the recycler adapter and the loading indicator; showData,
     * cardCreated and showPermissionResult all push their results through it.
     */
    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        // activity!! throws if the fragment is not attached when the adapter is created.
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter = MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        override fun initAdditional() {
            // Turns off the overscroll edge effect on the profile list.
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        }

        override fun loadData() {
            super.loadData()

            // Remembers the verification state from before the reload so that the completion
            // listener redraws only if that state has changed.
            val wasEmailVerified = auth.currentUser?.isEmailVerified?: false
            // reload() is asynchronous, so the list is drawn right away from the cached user and
            // drawn again only if the fresh data flips isEmailVerified.
            auth.currentUser?.reload()?.addOnCompleteListener { 
                if(auth.currentUser?.isEmailVerified != wasEmailVerified) {
                    showData()
                }
            }
            showData()

            // One-shot flag: it is cleared after the first load, so later reloads of the same
            // fragment instance do not fetch the card again.
            if(shouldLoadMplaCard) {
                // With no stored handle id there is nothing to fetch and the flag is still
                // cleared.
                CityguidePrefs.mplaHandleId?. let {
                    cardCreated(it)
                }
                shouldLoadMplaCard = false
            }
        }
    }

    companion object {
        /**
         * Builds a fragment whose first loadData fetches the card for the handle id already stored
         * in CityguidePrefs.
         */
        fun newInstanceShouldLoadNewMplaCard() : ProfileFragmentEmailNotVerified {
            val fragment = ProfileFragmentEmailNotVerified()
            fragment.shouldLoadMplaCard = true

            return fragment
        }
    }
    /**
     * Read and reset only in loadData, and set only by newInstanceShouldLoadNewMplaCard.
     */
    var shouldLoadMplaCard = false

    /**
     * Stays true for the rest of this instance's life, so a recreated view does not register a
     * second listener.
     */
    var authStateListenerAdded = false
    /**
     * Kept so that onDestroy can unregister the same listener object that was added.
     */
    private var authStateListener: FirebaseAuth.AuthStateListener? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The auth listener is added once per fragment instance, although onViewCreated runs again
        // whenever the view is recreated, and removed in onDestroy. It redraws only for a signed-in
        // user with a verified email.
        if(!authStateListenerAdded) {
            authStateListener = FirebaseAuth.AuthStateListener {
                if(auth.currentUser != null && auth.currentUser?.isEmailVerified == true) {
                    showData()
                }
            }.also { auth.addAuthStateListener(it) }
            authStateListenerAdded = true
        }
    }

    /**
     * Unregisters the listener from the shared FirebaseAuth instance; without this it would keep
     * calling showData on a destroyed fragment.
     */
    override fun onDestroy() {
        authStateListener?.let { auth.removeAuthStateListener(it) }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Adds a settings entry whose click hands navigation to the navigator, if there is one.
        createMenuItem(
                appContext.getString(R.string.settings),
                Icon("assets://settings", appContext.getETColor(R.color.toolbarMenuItemTint)).drawable) {
            navigator?.navigateToSettings()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?. let {
            // Only a MainActivity host gets the profile title in its toolbar; other hosts are left
            // as they are.
            it.showToolbar(0, appContext.getString(R.string.profile), true, 0, false)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results of the FirebaseUI sign-in that the login button starts are handled; any
        // other request code is passed only to super.
        if (requestCode == RC_SIGN_IN) {
            // The response can be null, and in that case neither error toast is shown, only the
            // log line.
            val response = IdpResponse.fromResultIntent(data)

            if (resultCode == Activity.RESULT_OK) {
                context?.let {
                    Toast.makeText(
                        it,
                        appContext.getString(R.string.successful_log_in),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {

                response?.error?. let {
                    // Of all the sign-in errors, only a missing network gets a toast; the others
                    // are just logged below.
                    if(it.errorCode == ErrorCodes.NO_NETWORK) {
                        context?.let {
                            Toast.makeText(
                                it,
                                getString(R.string.no_internet),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                Timber.e("login result code: $resultCode, data: ${data?.dataString}")
            }
            // The list is redrawn after both success and failure, so it switches between the
            // profile view and the sign-in view to match the current user.
            showData()
        }
    }

    override fun showData() {
        try {
            // The view model is scoped to this fragment, so it survives view recreation while the
            // observer below is tied to the view's lifecycle.
            ViewModelProviders.of(this).get(CityguideViewModel::class.java).apply {
                // Drops earlier observers first; every showData call would otherwise add one more
                // observer, and each emission would rebuild the list several times.
                sectionsDashboard.removeObservers(viewLifecycleOwner)
                // The emitted value is never read; an emission only triggers a rebuild from the
                // current auth user and CityguidePrefs.
                sectionsDashboard.observe(viewLifecycleOwner, Observer {
                    // The signed-in branch builds the avatar plus the fields listed in
                    // profileShowTypes; with a null or empty list, only the avatar is shown.
                    if(auth.currentUser != null) {
                        val model = MyDynamicWidgetListModel()
                        model.add(
                            CircleImageWidget()
                                .apply {
                                    // Uses the account photo when one is set, otherwise a bundled
                                    // placeholder drawable.
                                    if(auth.currentUser?.photoUrl != null) {
                                        url = auth.currentUser?.photoUrl?.toString()?: ""
                                    } else {
                                        drawableRes = R.drawable.profil
                                    }
                                    scaleType = ImageView.ScaleType.FIT_CENTER
                                    heightPx = 100.dp
                                    paddingTopPx = 40.dp
                                })
                        // All field widgets are built before the checks below, so the save button
                        // can read their current values even when a field is not shown.
                        val nameEtw = W.getEditTextWidget(
                            appContext.getString(R.string.your_name),
                            FirebaseAuthUtils.name?: ""
                        )
                        val mplaEtw = W.getEditTextWidget(
                            appContext.getString(R.string.spz),
                            CityguidePrefs.mplaRz?: ""
                        )
                            .apply {
                                editable = true
                            }
                        // The gender picker preselects the stored gender key; see
                        // getCategoryWidget.
                        val genderEtw = getCategoryWidget(
                            appContext.getString(R.string.gender),
                            FirebaseAuthUtils.gender,
                            FirebaseAuthUtils.genderCategories
                        )
                        val birthEtw = W.getEditTextWidget(
                            appContext.getString(R.string.birth_date),
                            FirebaseAuthUtils.birth?: ""
                        ).apply {
                            clickable = true

                            // Inside this apply block c is this Calendar, which shadows the
                            // imported c; the profileShowTypes checks below are outside the block
                            // and use the import.
                            val c = Calendar.getInstance()

                            FirebaseAuthUtils.birth?.let {
                                // A stored value that fails to parse with FMT_DD_MM_YYYY leaves
                                // the calendar at the current time.
                                val date = it.toDate(FormatterUtils.FMT_DD_MM_YYYY)
                                if(date != null) {
                                    c.time = date
                                }
                            }

                            this.setOnClickListener {
                                // the picker opens at the stored birth date, or today if none is set
                                DatePickerDialog(
                                    this@ProfileFragmentEmailNotVerified.requireContext(),
                                    DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                                        c.set(Calendar.YEAR, year)
                                        // DatePickerDialog gives a zero-based month, as Calendar
                                        // expects, so it is stored unchanged (March arrives as 2).
                                        c.set(Calendar.MONTH, month)
                                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                        // The chosen date is written with FMT_DD_M_YYYY into the
                                        // widget only; it reaches Firebase only when the save
                                        // button is pressed.
                                        textValue = c.time.toString(FormatterUtils.FMT_DD_M_YYYY)
                                        // Refreshes just this widget, not the whole list.
                                        w.adapter?.updateWidget(this)
                                    },
                                    c.get(Calendar.YEAR),
                                    c.get(Calendar.MONTH),
                                    c.get(Calendar.DAY_OF_MONTH)
                                ).show()
                            }
                        }

                        // Every field is added only when its key appears in profileShowTypes, and
                        // the fields appear in this fixed order whatever the order of the list.
                        if(c.profileShowTypes?.any { it == "name" }?: false) {
                            model.add(nameEtw)
                        }
                        if(c.profileShowTypes?.any { it == "email" }?: false) {
                            model.add(W.getEditTextWidget(
                                appContext.getString(R.string.email),
                                auth.currentUser?.email?: ""
                            ).apply {
                                editable = false
                            })
                        }
                        if(c.profileShowTypes?.any { it == "mpla_rz" }?: false) {
                            model.add(mplaEtw)
                            // The read-only masked card number appears only once a card has been
                            // stored by cardCreated.
                            CityguidePrefs.mplaCard?.let { card ->
                                model.add(W.getEditTextWidget(
                                    "MPLA karta",
                                    card.maskedPan
                                ).apply {
                                    editable = false
                                })
                            }
                        }
                        if(c.profileShowTypes?.any { it == "gender" }?: false) {
                            model.add(genderEtw)
                            // separatorWidget returns a new SpaceWidget on each read, so every use
                            // gets its own instance.
                            model.add(separatorWidget)
                        }
                        if(c.profileShowTypes?.any { it == "birth" }?: false) {
                            model.add(birthEtw)
                        }
                        // The save button is tied to the "name" key, so without it no field can be
                        // saved.
                        if(c.profileShowTypes?.any { it == "name" }?: false) {
                            model.add(
                                RoundedButtonWidget()
                                    .apply {
                                        fillColor = context?.getETColor(R.color.white)
                                        strokeColorRes = R.color.colorPrimary
                                        strokeWidthPx = 1.dp
                                        textColorRes = R.color.colorPrimary
                                        heightPx = 50.dp
                                        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                                        roundRadiusPx = 30f.dp
                                        paddingBottomPx = 16.dp
                                        setOnClickListener {

                                            // Starts from the typed name; extra fields are added
                                            // to it as a suffix before it is sent as the display
                                            // name.
                                            var name = nameEtw.textValue
                                            c.profileShowTypes?. filter { it == "mpla_rz" }?. let {
                                                CityguidePrefs.mplaRz = mplaEtw.textValue
                                            }
                                            // further profile fields are stored as JSON appended to the display name
                                            c.profileShowTypes?. filter { it  == "birth" || it  == "gender" }?. let { ids ->

                                                name += """|{"""
                                                // Keys appear in profileShowTypes order, joined by
                                                // commas with no space; for example name "Jo" with
                                                // birth then gender gives Jo|{"birth":
                                                // "1.2.1990","gender": "F"}, where gender is the
                                                // picker's selected key.
                                                ids.forEachIndexed { index, s ->
                                                    if(index > 0) {
                                                        name += ","
                                                    }
                                                    name += """"${s}": "${when(s) {
                                                        "birth" -> birthEtw.textValue
                                                        "gender" -> genderEtw.selectedItem
                                                        else -> ""
                                                    }}""""
                                                }

                                                name += """}"""
                                            }
                                            // Only the display name is changed; the photo and the
                                            // email are left as they are.
                                            val profileUpdate = UserProfileChangeRequest.Builder()
                                                .setDisplayName(name)
                                                .build()

                                            // The update is asynchronous; the result toast uses
                                            // the application context, so it still works if the
                                            // fragment is gone by the time the task completes.
                                            auth.currentUser?.updateProfile(profileUpdate)?.addOnCompleteListener { task ->
                                                if (task.isSuccessful) {
                                                    Toast.makeText(appContext, appContext.getString(R.string.successfully_save), Toast.LENGTH_SHORT).show()
                                                } else {
                                                    Toast.makeText(appContext, appContext.getString(R.string.unsuccessfully_save), Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                        }
                                        text = appContext.getString(R.string.save)
                                    }
                            )
                        }
                        if(c.profileShowTypes?.any { it == "mpla_rz" }?: false) {
                            // With no stored card the button starts pairing; with a card it
                            // removes it, and the redraw then swaps the button back.
                            if(CityguidePrefs.mplaCard == null) {
                                model.add(
                                    RoundedButtonWidget()
                                        .apply {
                                            fillColor = context?.getETColor(R.color.colorPrimary)
                                            textColorRes = R.color.white
                                            heightPx = 50.dp
                                            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                                            roundRadiusPx = 30f.dp
                                            paddingTopPx = 0
                                            paddingBottomPx = 16.dp
                                            setOnClickListener {
                                                sendPermission(this@ProfileFragmentEmailNotVerified, this)
                                            }
                                            text = "Spárovat MPLA kartu"
                                        }
                                )
                            } else {
                                model.add(
                                    RoundedButtonWidget()
                                        .apply {
                                            fillColor = context?.getETColor(R.color.colorPrimary)
                                            textColorRes = R.color.white
                                            heightPx = 50.dp
                                            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                                            roundRadiusPx = 30f.dp
                                            paddingTopPx = 0
                                            paddingBottomPx = 16.dp
                                            setOnClickListener {
                                                // Removes only the card and its handle id; the
                                                // stored registration value in mplaRz is kept.
                                                CityguidePrefs.mplaCard = null
                                                CityguidePrefs.mplaHandleId = null
                                                showData()
                                            }
                                            text = "Odebrat MPLA kartu "
                                        }
                                )
                            }
                        }
                        // The logout button is shown for any non-empty profileShowTypes, even if
                        // none of the known keys is in it.
                        if(c.profileShowTypes?.isNotEmpty()?: false) {
                            model.add(
                                RoundedButtonWidget()
                                    .apply {
                                        fillColor = context?.getETColor(R.color.colorPrimary)
                                        textColorRes = R.color.white
                                        heightPx = 50.dp
                                        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                                        roundRadiusPx = 30f.dp
                                        paddingTopPx = 0
                                        paddingBottomPx = 16.dp
                                        setOnClickListener {
                                            // Sign-out also fires the auth listener, but that
                                            // listener only redraws for a verified user, so
                                            // showData is called directly after the stored MPLA
                                            // data is cleared.
                                            FirebaseAuth.getInstance().signOut()
                                            CityguidePrefs.setFirebaseAuthToken("")
                                            CityguidePrefs.mplaRz = null
                                            CityguidePrefs.mplaHandleId = null
                                            CityguidePrefs.mplaCard = null
                                            showData()
                                        }
                                        text = appContext.getString(R.string.log_out)
                                    }
                            )
                        }
                        // Replaces the whole adapter content with the newly built list.
                        w.adapter?.updateData(model)
                    } else {
                        // Signed-out branch: an illustration, a title, a subtitle and a login
                        // button.
                        val model = MyDynamicWidgetListModel()
                        model.add(
                            ImageWidget()
                                .apply {
                                    drawableRes = R.drawable.profile_add
                                    scaleType = ImageView.ScaleType.FIT_CENTER
                                    heightPx = 100.dp
                                    paddingTopPx = 40.dp
                            })
                        model.add(
                            TextWidget()
                                .apply {
                                    text = appContext.getString(R.string.your_profile)
                                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                                    textSizePx = 32f.dp
                                })
                        model.add(
                            TextWidget()
                                .apply {
                                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                                textColorRes = R.color.subtitleText
                                text = getString(R.string.profile_subtitle_text)
                            })
                        model.add(
                            SpaceWidget()
                                .apply {
                                    heightPx = 60.dp })
                        model.add(
                            RoundedButtonWidget()
                                .apply {
                                    fillColor = context?.getETColor(R.color.white)
                                    textColorRes = R.color.colorPrimary
                                    strokeColorRes = R.color.colorPrimary
                                    heightPx = 50.dp
                                    widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                                    strokeWidthPx = 1.dp
                                    roundRadiusPx = 30f.dp
                                    paddingBottomPx = 24.dp
                                    setOnClickListener {
                                        // The result comes back through onActivityResult with
                                        // RC_SIGN_IN, and the list is redrawn there.
                                        startActivityForResult(
                                            AuthUI. getInstance(). createSignInIntentBuilder()
                                                .setLogo(c.firebaseloginLogo)
                                                .setTheme(R.style.firebaseUILightTheme)
                                                .setAvailableProviders(FirebaseAuthUtils.availableProviders)
                                                .setIsSmartLockEnabled(false)
                                                .build(),
                                            RC_SIGN_IN)
                                    }
                                    text = appContext.getString(R.string.log_in)
                                }
                        )
                        w.adapter?.updateData(model)
                    }
                })
            }
        } catch (e: IllegalStateException) {
            // For example, viewLifecycleOwner throws IllegalStateException when the fragment has
            // no view; the redraw is skipped and only logged.
            Timber.e(e)
        }
    }

    val separatorWidget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
        get() {
            // A new thin, inset SpaceWidget is built on every read.
            return SpaceWidget()
                .apply {
                    // The dp value is truncated to whole pixels by toInt().
                    heightPx = 1.5.dp.toInt()
                    marginLeftPx = 16.dp
                    marginRightPx = 16.dp
                    color = cz.jalmevel.et_kutils.R.color.grayDelimiter
                }
        }

    /**
     * Builds a picker over a copy of categories sorted by key, with the selection matched by key.
     */
    fun getCategoryWidget(
        title: String?,
        selectedCat: String?,
        categories: TreeMap<String, String>,
        backroundColorRes: Int = cz.jalmevel.et_kutils.R.color.transparent
    ): TextPickerWidget<String, String> {
        // The copy is a TreeMap, so the picker shows entries in key order and its map is separate
        // from the shared categories map.
        val cats = TreeMap<String, String>()
        categories.forEach {
            cats[it.key] = it.value
        }
        return TextPickerWidget<String, String>()
            .apply {
                this.title = title
                texts = cats
                this.paddingLeftPx = 24.dp
                this.paddingRightPx = 24.dp
                this.paddingBottomPx = 0.dp
                // Selecting an item only changes the widget; the value is read from selectedItem
                // when the save button is pressed.
                onSelected = {

                }
                selectedCat?. let {
                    // The fold keeps the key equal to selectedCat, or "" if none matches; with
                    // keys F and M, "M" gives "M" and "X" gives "".
                    this.selectedItem = categories.keys.fold("") { s1: String, s: String ->
                        if(it == s) s else s1
                    }
                }
                this.bgColorRes = backroundColorRes
            }
    }

    /**
     * Called through MplaCardPickerDialogFragmentDelegate and from loadData with the stored handle
     * id; it fetches the card and, on success, stores it and redraws.
     */
    override fun cardCreated(handleId: String) {
        // Only the second dot-separated part is used as the card id: "a.b.c" gives "b", and a
        // handle with no dot does nothing.
        handleId.split("."). getOrNull(1)?. let {
            // A LOADING status shows the spinner, and any other status hides it before the result
            // is handled.
            MPLARepository.getCard(it)?. observeOnceWhenFinished(viewLifecycleOwner) { resource ->
                if (resource.status == Status.LOADING) {
                    w.showLoading()
                } else {
                    w.hideLoading()

                    if (resource.status == Status.SUCCESS) {
                        context?. let {
                            it.showOkDialog("Úspěšně získaná MPLA karta", (resource.data)?. maskedPan?:"")
                        }
                        // Storing the card makes the next showData show the masked number and the
                        // removal button instead of the pairing button.
                        CityguidePrefs.mplaCard = resource.data
                        showData()
                    } else if (resource.status == Status.ERROR_CONNECTION) {
                        context?.let {
                            it.showOkDialog(
                                appContext.getString(R.string.internet_connection_error),
                                appContext.getString(R.string.check_internet_connection))
                        }
                    } else {
                        // For any other failure, the message is parsed as an MPLA error JSON; its
                        // error text is shown when present, otherwise a generic unknown-error
                        // dialog.
                        val mplaError = TypeConvertors().mplaErrorFromJson(resource.message)
                        mplaError?.error?.let {
                            context?.let { c ->
                                c.showOkDialog(
                                    appContext.getString(R.string.chyba),
                                    it)
                            }
                        } ?: run {
                            context?.let { c ->
                                c.showOkDialog(
                                    appContext.getString(R.string.chyba),
                                    appContext.getString(R.string.unknown_error))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Opens a three-way dialog: the first callback requests a permission link for the signed-in email,
 * the second opens the card picker, and cancel does nothing.
 */
private fun sendPermission(fragment: ProfileFragmentEmailNotVerified, roundedButtonWidget: RoundedButtonWidget) {
    // Without a context, such as when the fragment is detached, nothing is shown and no request is
    // made.
    fragment.context?.let {
        it.showYesNoNeutralDialog("Spárování MPLA karty", "Máte již v MPLA ověřený účet s totožnou emailovou adresou, kterou jste přihlášeni do aplikace?", null, "Vytvořit nový účet", appContext.getString(R.string.cancel),
            { dialog, whichButton ->
                MPLARepository.getPermissionLink(FirebaseAuthUtils.email?:"", true)
                    .observeOnceWhenFinished(fragment.viewLifecycleOwner) { resource ->
                        showPermissionResult(fragment, roundedButtonWidget, resource)
                    }
            },
            { dialog, whichButton ->
                MplaCardPickerDialogFragment.showDialog(fragment.childFragmentManager)
            })
    }
}

/**
 * Handles each status of the permission-link request, following the same loading and error pattern
 * as cardCreated.
 */
private fun showPermissionResult(
    fragment: ProfileFragmentEmailNotVerified,
    roundedButtonWidget: RoundedButtonWidget,
    resource: Resource<PermissionLinkRes>
) {
    // The status decides the path: LOADING shows the spinner, and every other status hides it
    // before showing a dialog.
    if (resource.status == Status.LOADING) {
        fragment.w.showLoading()
    } else {
        fragment.w.hideLoading()

        if (resource.status == Status.SUCCESS) {
            // When embed is not true and no link came back, a verification email has been sent, so
            // only an information dialog is shown.
            if (resource.data?. embed != true && resource.data?. link.isNullOrBlank()) {
                fragment.context?.let {
                    it.showOkDialog(
                                    "Ověření přes email",
                                    "Na Váš email byl zaslán ověřovací odkaz, který Vám po nakliknutí umožní platbu MPLA kartou v této aplikaci. Odkaz aktivujte na tomto zařízení, kde budete automaticky přesměrováni zpět do aplikace a MPLA karta bude spárována")
                }
                return
            }
            // In every other successful case (embed true or a non-blank link), the user is offered
            // to create a new account, which opens the card picker.
            fragment.context?. let {
                it.showOkCancelDialog("Účet neexistuje", "Chcete vytvořit nový účet?", { dialog, buttonId ->
                    MplaCardPickerDialogFragment.showDialog(fragment.childFragmentManager)
                }, null, "Ano")
            }

        } else if (resource.status == Status.ERROR_CONNECTION) {
            fragment.context?.let {
                it.showOkDialog(
                                appContext.getString(R.string.internet_connection_error),
                                appContext.getString(R.string.check_internet_connection))
            }
        } else {
            // The error text comes from the MPLA error JSON in the message; if that text is
            // missing or cannot be read, a generic unknown-error dialog is shown.
            val mplaError = TypeConvertors().mplaErrorFromJson(resource.message)
            mplaError?.error?. let {
                fragment.context?.let { c ->
                    c.showOkDialog(
                        appContext.getString(R.string.chyba),
                        it)
                }
            } ?: run {
                fragment.context?.let { c ->
                    c.showOkDialog(
                        appContext.getString(R.string.chyba),
                        appContext.getString(R.string.unknown_error))
                }
            }
        }
    }
}
