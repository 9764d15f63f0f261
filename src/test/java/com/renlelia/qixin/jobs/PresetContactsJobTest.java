/*
 * Checks that a new install's encrypted user store receives the preset contacts. setUp points the
 * shared static StoragePaths.databasesDir at the Robolectric databases folder and builds a gzipped
 * tar holding one plain database with a tenant, a department and a contact. It then wraps the
 * service in a Context whose raw/contacts resource yields that archive, and creates the user
 * store. Each test runs the import through the wrapped Context and reads back through DAOs built
 * on the plain service, so the assertions rely on both reaching the same store file. tearDown
 * deletes that file and restores databasesDir for later tests.
 */
package com.renlelia.qixin.jobs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.providers.ContactDao;
import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.providers.SqliteHelper;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.sqlcipher.DatabaseMigrator;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The per-user encrypted store on a new install: after createUserDB the login copies the preset
 * contacts database (raw/contacts, a tar.gz) into it with DatabaseMigrator.importPresetContacts,
 * as XmppConnectionAdapter.login does; the rows are then read through the app's DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetContactsJobTest {

    /**
     * The store's file name is derived from this user name as USER + "_dyqx.db", both in the tests
     * and in tearDown.
     */
    private static final String USER = "zhangsan_xyjt.local";
    /**
     * The same key goes to createUserDB in setUp and to importPresetContacts in the tests.
     */
    private static final String KEY = "xyjt.local";

    private CoreService service;
    private Context installed;
    private String devicePath;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.buildService(CoreService.class).create().get();
        // Host: on a device /data/data/<package>/databases/ is the app's database folder; under
        // Robolectric the app's data folder lies elsewhere.
        devicePath = StoragePaths.databasesDir;
        // The parent folder of any database path is the databases folder; the trailing slash is
        // added to match the device form shown above.
        StoragePaths.databasesDir = service.getDatabasePath("x").getParent() + "/";
        // Built before the Resources override, which captures these bytes.
        final byte[] preset = presetPackage(service);
        // The installed package's raw/contacts holds this preset instead of the shipped empty one.
        final Resources base = service.getResources();
        // Same assets, metrics and configuration as the real resources, so every other resource
        // resolves as before and only raw/contacts changes.
        final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // A fresh stream per call, so the archive can be opened more than once.
                return id == R.raw.contacts ? new ByteArrayInputStream(preset) : super.openRawResource(id);
            }
        };
        // Only getResources is overridden; every other call goes to the service.
        installed = new ContextWrapper(service) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
        // The empty encrypted store the import fills, created before each test as a login does
        // first.
        UserDataProvider.createUserDB(service, USER, KEY);
    }

    @After
    public void tearDown() {
        // Removes the store created in setUp so the next test starts from a new one.
        UserDataProvider.deleteUserDB(service, USER + "_dyqx.db");
        StoragePaths.databasesDir = devicePath;
    }

    /** A preset database of the app's own schema with a tenant, a department and a contact, tarred and gzipped. */
    private static byte[] presetPackage(Context context) throws Exception {
        SqliteHelper helper = new SqliteHelper(context, "preset_src.db", "", null, 44);
        SQLiteDatabase db = helper.getDatabase();
        // One row per table, each checked after the import: the tenant's name, the department
        // count and the contact's name.
        db.execSQL("INSERT INTO tenements(tid, name, usercount) VALUES (?, ?, ?)", new Object[] {"t1", "新业集团", 3});
        db.execSQL("INSERT INTO department(id, tid, parentID, name) VALUES (?, ?, ?, ?)", new Object[] {"d1", "t1", "", "研发部"});
        db.execSQL("INSERT INTO contacts(jid, name, pinyin, status) VALUES (?, ?, ?, ?)",
                new Object[] {"lisi@xyjt.local", "李四", "lisi", 0});
        // Closed before the file is read, so all writes are on disk.
        helper.close();
        File file = context.getDatabasePath("preset_src.db");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bytes));
        // The entry name is the file the first test expects to be gone from databasesDir after the
        // import.
        TarArchiveEntry entry = new TarArchiveEntry("xyjt_contacts.db");
        // A tar header holds the size before the data, so it must equal the number of bytes
        // IOUtils.copy writes next.
        entry.setSize(file.length());
        tar.putArchiveEntry(entry);
        FileInputStream in = new FileInputStream(file);
        IOUtils.copy(in, tar);
        in.close();
        tar.closeArchiveEntry();
        // Closing the tar also finishes the gzip stream; toByteArray would return a cut-off
        // archive before this.
        tar.close();
        // Only the archive bytes are needed from here on.
        context.deleteDatabase("preset_src.db");
        return bytes.toByteArray();
    }

    @Test
    public void newInstallCopiesPresetRowsIntoUserStore() {
        // The first import into the store created in setUp, with the preset supplied by the
        // wrapped Context.
        DatabaseMigrator.importPresetContacts(installed, USER + "_dyqx.db", KEY);

        assertEquals("李四", ContactDao.getInstance(service).getName("lisi@xyjt.local"));
        assertEquals("新业集团", TenementDao.getInstance(service).getName("t1"));
        assertEquals(1, DepartmentDao.getInstance(service).countDepartments());
        // The extracted plaintext database must be removed once its rows are in the encrypted
        // store.
        assertFalse("plaintext copy left behind", new File(StoragePaths.databasesDir, "xyjt_contacts.db").exists());
    }

    @Test
    public void laterLoginKeepsUsersOwnContacts() {
        // Marks that this is not the first launch; the test then expects the preset rows not to be
        // copied.
        ConfigUtils.setFirstLaunch(service, false);
        // A contact of the user's own, written before the import, which must survive it.
        UserDataProvider.getHelperInstance(service).getDatabase().execSQL(
                "INSERT INTO contacts(jid, name) VALUES (?, ?)", new Object[] {"wangwu@xyjt.local", "王五"});

        DatabaseMigrator.importPresetContacts(installed, USER + "_dyqx.db", KEY);

        assertEquals("王五", ContactDao.getInstance(service).getName("wangwu@xyjt.local"));
        // getName gives an empty string for the preset contact's jid here, showing that its row
        // never came in.
        assertEquals("", ContactDao.getInstance(service).getName("lisi@xyjt.local"));
    }
}
