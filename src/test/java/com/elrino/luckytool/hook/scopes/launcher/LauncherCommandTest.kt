package com.elrino.luckytool.hook.scopes.launcher

import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.activity.compose.setContent
import com.elrino.luckytool.R
import com.elrino.luckytool.hook.ModuleProcess
import com.elrino.luckytool.ui.activity.MainActivity
import com.elrino.luckytool.ui.compose.Screen
import com.elrino.luckytool.ui.compose.ScopePageHost
import com.elrino.luckytool.ui.compose.ScopeRoute
import com.elrino.luckytool.utils.LauncherBackupTransfer
import com.elrino.luckytool.utils.LauncherBackupUtils
import com.elrino.luckytool.utils.LauncherSnapshotTag
import com.elrino.luckytool.utils.LauncherTaskError
import com.elrino.luckytool.utils.LauncherTaskResult
import com.elrino.luckytool.utils.sendPrefsValue
import io.github.libxposed.host.XposedHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Commands the module app sends to the launcher's data channel. */
@RunWith(RobolectricTestRunner::class)
class LauncherCommandTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun exit() = ModuleProcess.exitAll()

    private fun send(command: String) = sendPrefsValue(app, "com.android.launcher", "launcher_backup_command", command)

    /** Waits until a log line contains [text] (the command runs on the hooker's own thread). */
    private fun awaitLog(text: String) {
        val deadline = System.currentTimeMillis() + 5_000
        while (ModuleProcess.logs().none { it.contains(text) }) {
            check(System.currentTimeMillis() < deadline) { "no log \"$text\" in ${ModuleProcess.logs()}" }
            ModuleProcess.idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun commandsRunOnceEachAndBadOnesAreIgnored() {
        XposedHost.connectService()
        // The launcher's data: its layout database has to exist for the hooker to start.
        File(app.dataDir, "databases/launcher.db").apply { parentFile?.mkdirs() }.writeText("")
        ModuleProcess("com.android.launcher").load("com.android.launcher")

        send("nonsense")
        awaitLog("LauncherBackup: [handleCommand] 忽略非法指令: nonsense")
        send("restore|file:///nowhere.ltbackup|t1")
        awaitLog("LauncherBackup: [toast] 布局恢复失败：备份文件无法打开")
        send("restore|file:///nowhere.ltbackup|t1")
        awaitLog("LauncherBackup: [handleCommand] 重复指令，跳过: restore")

        // A launcher started later takes the last token from ModulePrefs, so t1 does not run again.
        val restarted = ModuleProcess("com.android.launcher").load("com.android.launcher")
            .moduleClass("com.elrino.luckytool.hook.scopes.launcher.LauncherBackupHooker")
        assertEquals("t1", restarted.getDeclaredField("lastToken").apply { isAccessible = true }.get(null))
    }

    /** Runs an app-side task off the main thread while the main looper delivers its broadcasts. */
    private fun <T> task(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        while (!job.isCompleted) {
            ModuleProcess.idle()
            Thread.sleep(20)
        }
        return runBlocking { job.await() }
    }

    private fun titles(db: File) = SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { database ->
        database.rawQuery("SELECT title FROM singledesktopitems ORDER BY _id", null).use { c ->
            buildList { while (c.moveToNext()) add(c.getString(0)) }
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun backupNowWritesAContainerThatListsImportsRestoresAndDeletes() {
        XposedHost.connectService()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.launcher" })
        val db = File(app.dataDir, "databases/launcher.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(db, null).use {
            it.execSQL("CREATE TABLE singledesktopitems (_id INTEGER PRIMARY KEY, title TEXT)")
            it.execSQL("INSERT INTO singledesktopitems (_id, title) VALUES (1, 'Clock')")
        }
        ModuleProcess("com.android.launcher").load("com.android.launcher")

        // Back up now, tapped on the page at the start's screen size (the page's last item lies below the fold): the
        // launcher writes the container into the file the app granted it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setContent { ScopePageHost(activity, ScopeRoute("launcher_backup"), onBack = {}, onNavigate = { _, _ -> }) }
        Screen.idle()
        Screen.click(app.getString(R.string.launcher_backup_backup_now))
        Screen.idle { !LauncherBackupTransfer.busy.value && LauncherBackupTransfer.listSnapshots().isNotEmpty() }
        val listed = LauncherBackupTransfer.listSnapshots().single()
        val backupFile = File(LauncherBackupTransfer.backupDir(), listed.fileName)
        assertTrue(backupFile.name.endsWith(".ltbackup"))
        assertNull(backupFile.inputStream().use { LauncherBackupUtils.validateContainer(it) })

        // The history is full and the backup is its oldest snapshot, so the pre-restore snapshot evicts another.
        repeat(LauncherBackupUtils.MAX_SNAPSHOTS - 1) {
            val name = LauncherBackupUtils.backupFileName(System.currentTimeMillis() + 1000L * (it + 1), LauncherSnapshotTag.MANUAL)
            backupFile.copyTo(File(backupFile.parentFile, name))
        }
        // The layout changes, then the backup is restored: a pre-restore snapshot is kept and the tables come back.
        SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("UPDATE singledesktopitems SET title = 'Camera'")
        }
        task { LauncherBackupTransfer.restore(app, backupFile) } as LauncherTaskResult.Success
        awaitLog("LauncherBackup: [restoreTable] 写回表 singledesktopitems 行数 1")
        assertEquals(listOf("Clock"), titles(db))
        assertEquals(
            setOf(LauncherSnapshotTag.MANUAL, LauncherSnapshotTag.PRE_RESTORE),
            LauncherBackupTransfer.listSnapshots().map { it.tag }.toSet(),
        )
        assertTrue("the restored snapshot stays", backupFile.isFile)

        // Import takes a valid container and refuses a broken one.
        val broken = File(app.cacheDir, "broken.ltbackup").apply { writeText("not a container") }
        val refused = task { LauncherBackupTransfer.importFile(app, Uri.fromFile(broken)) } as LauncherTaskResult.Failure
        assertTrue(refused.error != LauncherTaskError.IO_ERROR)
        val copy = File(app.cacheDir, "copy.ltbackup").apply { writeBytes(backupFile.readBytes()) }
        task { LauncherBackupTransfer.importFile(app, Uri.fromFile(copy)) } as LauncherTaskResult.Success

        // Delete removes the file from the history.
        LauncherBackupTransfer.delete(app, listed) as LauncherTaskResult.Success
        assertTrue(LauncherBackupTransfer.listSnapshots().none { it.fileName == listed.fileName })
    }
}
