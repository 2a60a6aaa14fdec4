/*
 * Sets up process-wide state when the app starts: appContext, the Room database behind DB, and a
 * Timber debug tree that also copies every message into logLines for the logger screen. c is the
 * Config instance that the other files read.
 */
package cz.jalmevel.cityguide

import android.app.Application
import androidx.room.Room
import cz.jalmevel.cityguide.db.AppDatabase
import cz.jalmevel.et_kutils.appContext
import timber.log.Timber
import java.util.Collections

val c: cz.jalmevel.cityguide.config.Config = eu.cybevel.app.Config()
/**
 * DB is a getter, so each use reads the lateinit database. Touching DB before App.onCreate throws
 * UninitializedPropertyAccessException.
 */
val DB: AppDatabase get() = App.getDatabase()

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = this
        database = Room.databaseBuilder(this, AppDatabase::class.java, "cityguide.db").build()
        // Also keeps the lines for the logger screen.
        Timber.plant(object : Timber.DebugTree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                super.log(priority, tag, message, t)
                logLines += message
            }
        })
    }

    companion object {
        private lateinit var database: AppDatabase
        val logLines: MutableList<String> = Collections.synchronizedList(mutableListOf())

        @JvmStatic
        fun getDatabase() = database
    }
}
