/*
 * Tests the content provider at authority com.evdazo.android.agent through Robolectric's resolver.
 * On /parameter, the selection names one key and the row carries a "value" column. On /section,
 * the selection names a section and the rows hold the keys under it, without the prefix, with
 * their values from parameters.properties in the files directory. An empty selection on /parameter
 * or an unserved path throws IllegalArgumentException. getType and delete are checked as well.
 */
package com.evdazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ParameterServiceContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void answersParametersAndSectionsOfTheSettingsFile() throws Exception {
        // camera.usecamerax is answered with "true" before parameters.properties is written below.
        try (Cursor cursor = resolver.query(Uri.parse("content://com.evdazo.android.agent/parameter"), null, "camera.usecamerax", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("true", cursor.getString(cursor.getColumnIndexOrThrow("value")));
        }
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "parameters.properties"))) {
            // The file holds two keys in section DateTime, a key DateTimeX that only shares the
            // prefix, and a key with an empty value.
            writer.write("DateTime.TimeZone=Europe/Paris\nDateTime.AutoTime=true\nDateTimeX=no\nEmpty=\n");
        }
        try (Cursor cursor = resolver.query(Uri.parse("content://com.evdazo.android.agent/section/any"), null, "DateTime", null, null)) {
            // Only two rows come back, so DateTimeX does not count as part of DateTime. AutoTime
            // comes before TimeZone even though the file lists TimeZone first. The extra "any"
            // segment in the URI is accepted.
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("AutoTime", cursor.getString(0));
            assertEquals("true", cursor.getString(1));
            cursor.moveToNext();
            assertEquals("TimeZone", cursor.getString(0));
            assertEquals("Europe/Paris", cursor.getString(1));
        }
        try (Cursor cursor = resolver.query(Uri.parse("content://com.evdazo.android.agent/section"), null, "Missing", null, null)) {
            // An unknown section gives an empty cursor, not an error.
            assertEquals(0, cursor.getCount());
        }
        try (Cursor cursor = resolver.query(Uri.parse("content://com.evdazo.android.agent/parameter"), null, "Empty", null, null)) {
            // A key whose value is empty gives no row.
            assertFalse(cursor.moveToFirst());
        }
    }

    @Test
    public void rejectsUrisAndSelectionsItDoesNotServe() {
        // Each call must throw: an empty selection on /parameter and an unserved /other path. fail
        // runs only if no exception was thrown.
        for (String[] call : new String[][]{{"content://com.evdazo.android.agent/parameter", ""},
                {"content://com.evdazo.android.agent/other", "camera.usecamerax"}}) {
            try {
                resolver.query(Uri.parse(call[0]), null, call[1], null, null);
                fail(call[0]);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
        // getType accepts a trailing segment after parameter and a bare section path, but rejects
        // section/a/b.
        assertEquals("vnd.android.cursor.dir/parameter", resolver.getType(Uri.parse("content://com.evdazo.android.agent/parameter/x")));
        assertEquals("vnd.android.cursor.dir/section", resolver.getType(Uri.parse("content://com.evdazo.android.agent/section")));
        try {
            resolver.getType(Uri.parse("content://com.evdazo.android.agent/section/a/b"));
            fail();
        } catch (IllegalArgumentException expected) {
            // refused
        }
        // delete removes nothing and reports 0 rows.
        assertEquals(0, resolver.delete(Uri.parse("content://com.evdazo.android.agent/parameter"), "camera.usecamerax", null));
    }
}
