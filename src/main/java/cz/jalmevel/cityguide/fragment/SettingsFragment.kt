/*
 * Builds the settings screen as one widget list model. showData reads the SECTION_GUID argument
 * and picks a data source: either a section zipped with the update URL, or the update URL alone.
 * Each emission calls addAllToModel, which walks c.settingsCategories in map order, appends
 * widgets for each known key and hands the finished model to w.adapter. Buttons for update, import
 * and database clearing call showLoading and run their work through CityguidePreparatorRepository
 * or on GlobalScope; their result callbacks call hideLoading and show toasts or dialogs. The
 * options menu is filled the same way from the section, adding an info item only when the section
 * has an INFO_DIALOG control.
 */
package cz.jalmevel.cityguide.fragment

import android.app.ActivityManager
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.Notifications
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NotificationUtils
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.cityguide.utils.etDimen
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.NetworkUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SettingsFragment() : SectionWidgetFragment() {
    /**
     * Counts taps on the "-" widget. It lives on the fragment, not the model, so the count
     * survives list rebuilds until the sixth tap resets it.
     */
    var clickedProfi = 0

    companion object {
        const val SECTION_GUID = "SECTION_GUID"

        /**
         * With a null sectionGuid no key is stored, so later reads fall back to -1; a real guid of
         * -1 is therefore treated the same as no section.
         */
        fun newInstance(sectionGuid: Long? = null): SettingsFragment {
            val fragment = SettingsFragment()
            val args = Bundle()
            sectionGuid?.let { args.putLong(SECTION_GUID, it) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * sectionTitle and sectionColor are assigned before the toolbar call reads them; sectionColor
     * is also passed later to the notification widgets.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        sectionTitle = appContext.getString(R.string.settings)
        sectionColor = appContext.getETColor(R.color.primaryEtColor)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.hideStatusBar(false)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun showData() {
        // The default of -1 covers both a missing key and a null arguments bundle.
        val sectionGuid: Long = arguments?.getLong(SECTION_GUID, -1) ?: -1

        if (sectionGuid != -1L) {
            // pair.first carries the section and pair.second the update URL, so they are passed in
            // swapped order to match addAllToModel's parameters.
            zip(DB
                    .sectionDao()
                    .loadFullByGuid(sectionGuid),
                    CityguidePreparatorRepository().updateContentUrlLiveData
            ).observe(this, Observer { pair ->
                addAllToModel(pair.second, pair.first)
            })
        } else {
            // Without a section only the update URL drives the list, so addAllToModel gets a null
            // section and the application block lists no section items.
            CityguidePreparatorRepository().updateContentUrlLiveData.observe(this, Observer<String> {
                addAllToModel(it)
            })
        }
    }

    /**
     * Every call starts from an empty model and replaces the adapter data, so each LiveData
     * emission redraws the whole list. Keys not matched by the when are skipped, and widget order
     * follows the iteration order of the categories map.
     */
    fun addAllToModel(updateUrl: String? = null, section: SectionFull? = null) {
        val model = MyDynamicWidgetListModel()

        c.settingsCategories.map.forEach { (key, value) ->
            when (key) {
                "verze" -> addVersion(model, updateUrl)
                "promo" -> addPromo(model)
                "aplikace" -> addApplication(model, section)
                "notifikace" -> addNotifications(model, value as? Map<String, String>)
                "notifikace_pisek" -> addNotificationsPisek(model, value as? Map<String, String>)
                "notifikace_new" -> addNotificationsNew(model, w.adapter, value as? Notifications)
                "notifikace_new2" -> addNotificationsNew2(model, w.adapter, value as? Notifications)
                "debug" -> addDebugButton(model, updateUrl)
                "cleandb" -> addCleanDbButton(model)
                "ticketingProfi" -> {
                    // The widget shows only "-" and has no visible action; it acts as a hidden
                    // entry to the ticketing login.
                    val t = TextWidget("-")
                    t.setText("-")
                    t.setGravity(Gravity.CENTER)
                    t.setTextSizePx(getDp(18f))
                    t.setTypeface(Typeface.BOLD)
                    t.onClickListener = View.OnClickListener {
                        clickedProfi += 1
                        // Taps one to five only raise the count to 5. The sixth tap makes it 6,
                        // which is greater than 5, so the count resets to 0 and
                        // TicketProfiLoginFragment opens if a navigator is present.
                        if (clickedProfi > 5){
                            clickedProfi = 0
                            navigator?.apply {
                                this.navigate(TicketProfiLoginFragment.newInstance())
                            }
                        }
                    }
                    model.add(t)
                }
            }
        }

        // If w.adapter is null, the freshly built model is dropped and the list is not updated.
        w.adapter?.updateData(model)
    }

    private fun addNotifications(model: MyDynamicWidgetListModel, values: Map<String, String>?) {
        // The header is added even when activity is null; in that case the notification rows below
        // are left out.
        model.add(W.baseTextWidget(appContext.getString(R.string.notifications)).apply {
            textSizePx = this.etDimen(R.dimen.text_big)
            accessibilityIsHeader = true // todo like android:accessibilityHeading="true"
        })
        activity?.let {
            NotificationUtils.addNotifications(model, values, it, sectionColor)
        }
    }

    private fun addNotificationsPisek(model: MyDynamicWidgetListModel, values: Map<String, String>?) {

    }

    /**
     * Nothing is added unless both the activity and a Notifications value are present; a category
     * value of another type becomes null through the as? cast and is skipped here.
     */
    private fun addNotificationsNew(model: MyDynamicWidgetListModel, adapter: MyDynamicWidgetRecyclerAdapter?, notifications: Notifications?) {
        activity?.let { activity ->
            notifications?.let { notifications ->
                NotificationUtils.addNotificationsNew(model, adapter, notifications, activity, sectionColor)
            }
        }
    }

    private fun addNotificationsNew2(model: MyDynamicWidgetListModel, adapter: MyDynamicWidgetRecyclerAdapter?, notifications: Notifications?) {
        activity?.let { activity ->
            notifications?.let { notifications ->
                NotificationUtils.addNotificationsNew2(model, adapter, notifications, activity, sectionColor)
            }
        }
    }

    private fun addVersion(model: MyDynamicWidgetListModel, preparatorUpdateUrl: String?) {
        // Without an update URL the version row is left out entirely.
        preparatorUpdateUrl ?: return
        val mWVersion = W.versionWidget(preparatorUpdateUrl)
        // The dev dialog gets the database version name derived from the same URL that the row
        // displays.
        mWVersion.onClickListener = View.OnClickListener { v ->
            navigator?.navigateToDevDialogFragment(
                    AddVersionDevModeDelegate(this),
                    Platform.getDatabaseVersionName(preparatorUpdateUrl),
                    preparatorUpdateUrl
            )
        }
        model.add(mWVersion)
    }

    private fun addPromo(model: MyDynamicWidgetListModel) {
            // runBlocking returns only after addPromoTask completes, so promo widgets land in the
            // model before the categories that follow them.
            runBlocking {
                addPromoTask(model, this@SettingsFragment)
            } // todo toto možná zablokuje metodu.. alternativa s GlobalScope, ale ztratím jednotnost dispatcherů
    }

    private fun addApplication(model: MyDynamicWidgetListModel, section: SectionFull? = null) {
        model.add(W.baseTextWidget(appContext.getString(R.string.application)).apply {
            textSizePx = this.etDimen(R.dimen.text_big)
            accessibilityIsHeader = true // todo like android:accessibilityHeading="true"
        })

        // Each section item becomes a button that opens its detail; an item with a null title gets
        // an empty label.
        section?.items?.forEach {
            model.add(W.roundedButton(it.title ?: "") { navigator?.navigateToDetail(it)})
        }

        if (c.allowEditDashboard){
            model.add(W.roundedButton(appContext.getString(R.string.edit_dashboard_title)) { navigator?.navigate(DashboardEditFragment.newInstance())})
        }

        model.add(W.roundedButton(appContext.getString(R.string.update)) {
            // A click after the fragment has lost its activity does nothing.
            activity ?: return@roundedButton
            // When offline, only a toast is shown; the loading state is never entered.
            if (!NetworkUtils.isOnline()) {
                Toast.makeText(appContext, getString(R.string.no_internet_update), Toast.LENGTH_SHORT).show()
                return@roundedButton
            }
            w.showLoading()
            // The result callback is moved onto Dispatchers.Main before applicationImportResult
            // runs, so hideLoading and the toast run on the main thread.
            CityguidePreparatorRepository().import(requireActivity(), { errorCode, errorMsg ->
                GlobalScope.launch(Dispatchers.Main) {
                    applicationImportResult(errorCode, errorMsg)
                }
            }, {
            })
        })

        model.add(SpaceWidget().also {it.setHeightPx(getDp(10)) })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Same -1 fallback as in showData: with no section, no menu items are added.
        val sectionGuid: Long = arguments?.getLong(SECTION_GUID, -1) ?: -1

        if (sectionGuid == -1L)
            return

        DB
                .sectionDao()
                .loadFullByGuid(sectionGuid)
                .observeOnce { section ->
                    section.controls?.firstOrNull { it.type == ControlType.INFO_DIALOG.value }?.let {
                        // Only the first control whose type equals INFO_DIALOG is used; its item
                        // opens the info dialog for that control.
                        createMenuItem("info",
                                Icon("assets://info", appContext.getETColor(R.color.colorPrimary)).drawable,
                                "info") {
                            showInfoDialog(this@SettingsFragment, it)
                        }
                    }
                }
    }

    private fun addCleanDbButton(model: MyDynamicWidgetListModel) {
        model.add(W.roundedButton(appContext.getString(R.string.clear_database)) {
            // The toast and loading state appear at once on the click thread, while
            // addCleanDbButtonTask runs on Dispatchers.Default.
            Toast.makeText(appContext, appContext.getString(R.string.database_gonna_be_cleared), Toast.LENGTH_SHORT).show()
            w.showLoading()

            GlobalScope.launch(Dispatchers.Default) {
                addCleanDbButtonTask(this@SettingsFragment)
            }
        })
    }

    private fun addDebugButton(model: MyDynamicWidgetListModel, updateUrl: String?) {
        // In builds where DevPrefs.isDevOrDebug() is false, none of the debug header or buttons
        // are added.
        if (!DevPrefs.isDevOrDebug()) {
            return
        }

        model.add(W.baseTextWidget(appContext.getString(R.string.debug)).apply {
            textSizePx = this.etDimen(R.dimen.text_big)
        })

        model.add(W.roundedButton(appContext.getString(R.string.clear_app_data)) {
            // ActivityManager.clearApplicationUserData wipes all of this app's data and stops the
            // app.
            val mActivityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            mActivityManager?.clearApplicationUserData()
        })

        // The button is added only when built-in debug URLs exist and the fragment is attached at
        // build time.
        if (c.importDebugUrls.isNotEmpty() && activity != null) {
            model.add(W.roundedButton(appContext.getString(R.string.import_xml)) {
                val builder = AlertDialog.Builder(requireActivity())
                // The list is built fresh on each click: built-in URLs first, then saved test
                // URLs, then the add-new entry last. With 2 built-in URLs and 1 saved URL there
                // are 4 entries, so which == 3 opens showEditDialog and 0 to 2 start an import.
                val data = ArrayList<String>()
                data.addAll(c.importDebugUrls)
                data.addAll(CityguidePrefs.getTestXmlUrls())
                data.add(appContext.getString(R.string.add_new_xml))
                builder.setItems(data.toTypedArray()) { dialog, which ->
                    if (which == data.size - 1) {
                        showEditDialog()
                    } else {
                        w.showLoading()
                        val selectedXml = data[which]
                        Toast.makeText(appContext, appContext.getString(R.string.database_gonna_be_cleared), Toast.LENGTH_SHORT).show()
                        GlobalScope.launch(Dispatchers.Default) {
                            // Room's clearAllTables must not run on the main thread, so tables are
                            // cleared on Dispatchers.Default before the import starts.
                            App.getDatabase().clearAllTables()
                            // The import is started back on Main after clearing, because it shows
                            // a toast and calls requireActivity.
                            GlobalScope.launch(Dispatchers.Main) {
                                Toast.makeText(appContext, appContext.getString(R.string.importing) + " " + selectedXml, Toast.LENGTH_SHORT).show()
                                CityguidePreparatorRepository().importCustomUrl(selectedXml, requireActivity(), { errorCode, errorMsg ->
                                            hideLoading()
                                            if (errorCode == null && (errorMsg == null || errorMsg.isBlank())) {
                                                Toast.makeText(appContext, appContext.getString(R.string.importing_success), Toast.LENGTH_SHORT).show()
                                                (activity as? MainActivity)?.requestLocationPermissionForGeofencing()
                                            } else {
                                                // On failure the error code is formatted into the
                                                // dialog title; a null errorMsg is shown as the text
                                                // "null" through toString.
                                                activity?.let { activity -> activity.showOkDialog(appContext.getString(R.string.xml_error_INT_ARG, errorCode), errorMsg.toString()) }
                                            }
                                        }, {
                                }
                                )
                            }
                        }
                    }
                }
                builder.show()
            })
        }

        model.add(W.roundedButton("Importovat z testu") {

            Toast.makeText(appContext, appContext.getString(R.string.database_gonna_be_cleared), Toast.LENGTH_SHORT).show()
            GlobalScope.launch(Dispatchers.Default) {
                App.getDatabase().clearAllTables()
                GlobalScope.launch(Dispatchers.Main) {
                    val repository = CityguidePreparatorRepository()
                    // replace changes every occurrence of "output", so a URL ending in
                    // output/data.xml becomes one ending in test/output/data.xml.
                    val selectedXml = c.preparatorUrl.replace("output", "test/output")
                    Toast.makeText(appContext, appContext.getString(R.string.importing) + " " + selectedXml, Toast.LENGTH_SHORT).show()
                    repository.importCustomUrl(selectedXml, requireActivity(), { errorCode, errorMsg ->
                                hideLoading()
                                if (errorCode == null && (errorMsg == null || errorMsg.isBlank())) {
                                    Toast.makeText(appContext, appContext.getString(R.string.importing_success), Toast.LENGTH_SHORT).show()
                                    (activity as? MainActivity)?.requestLocationPermissionForGeofencing()
                                } else {
                                    activity?.let { activity -> activity.showOkDialog(appContext.getString(R.string.xml_error_INT_ARG, errorCode), errorMsg.toString()) }
                                }
                            }, {
                    }
                    )
                }
            }
        })

        model.add(W.roundedButton(appContext.getString(R.string.update_from_test)) {
            // Without an update URL the button only reports this in a toast.
            if (updateUrl == null) {
                Toast.makeText(appContext, "updateUrl = null", Toast.LENGTH_SHORT).show()
                return@roundedButton
            }
            // Every "diff" in the URL becomes "test/diff", pointing the update at the test diff.
            val selectedXml = updateUrl.replace("diff", "test/diff")
            // Unlike the two import buttons, this path does not clear the tables first; the test
            // diff is applied on top of the current data.
            GlobalScope.launch(Dispatchers.Main) {
                val repository = CityguidePreparatorRepository()
                // The toast shows the full derived URL through the string's argument.
                Toast.makeText(appContext, appContext.getString(R.string.updating_from_STRING_ARG, selectedXml), Toast.LENGTH_SHORT).show()
                repository.importCustomUrl(selectedXml, requireActivity(), { errorCode, errorMsg ->
                            hideLoading()
                            if (errorCode == null && (errorMsg == null || errorMsg.isBlank())) {
                                Toast.makeText(appContext, appContext.getString(R.string.updating_done), Toast.LENGTH_SHORT).show()
                            } else {
                                activity?.let { activity -> activity.showOkDialog(appContext.getString(R.string.xml_error_INT_ARG, errorCode), errorMsg.toString()) }
                            }
                        }, {
                }
                )
            }
        })

        model.add(W.roundedButton(appContext.getString(R.string.look_through_icons)) {
            navigator?.navigateToDebugIcon()
        })

        model.add(W.roundedButton(appContext.getString(R.string.show_intro)) {
            navigator?.navigateToTutorial()
        })

        model.add(W.roundedButton(appContext.getString(R.string.logger_fragment_title)) {
            navigator?.navigateToLogger()
        })
    }

    /**
     * The input starts filled with c.preparatorUrl so it can be edited into a test URL.
     */
    fun showEditDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(appContext.getString(R.string.new_source))
        builder.setMessage(appContext.getString(R.string.new_source_target))
        val input = EditText(requireActivity())
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        input.layoutParams = lp
        input.setText(c.preparatorUrl)
        builder.setView(input)
        builder.setPositiveButton(appContext.getString(R.string.ok)) { dialog, which ->
            val result = input.text.toString()
            // Whatever is typed is saved, even an empty string, and it shows up in the import list
            // the next time that button builds its list.
            CityguidePrefs.addTestXmlUrl(result)
            builder.toast(appContext.getString(R.string.xml_source_STRING_ARG_added, result)) }
        builder.setNegativeButton(appContext.getString(R.string.cancel)) { dialog, which -> }
        builder.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
