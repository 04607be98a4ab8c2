/*
 * Exposes engine parameters and parameter sections to other components as read-only cursors.
 * onCreate registers "parameter" and "section" paths under the engine or agent authority,
 * depending on whether the process name contains "engineProcess". getType answers through that
 * matcher. query instead checks URI prefixes, choosing the authority from Const.isAgentContext,
 * and reads the parameter or section name from the selection argument. Writes are not handled:
 * insert returns null, and delete and update report zero rows.
 */
package com.evdazo.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterMap;
import com.evdazo.intent.Const;

public class ParameterServiceContentProvider extends ContentProvider
{
    public static final String ENGINE_AUTHORITY = "com.evdazo.android.engine";
    public static final String AGENT_AUTHORITY = "com.evdazo.android.agent";

    /**
     * Set in onCreate, which Android calls before getType; code 1 means parameter and code 2 means
     * section.
     */
    private UriMatcher uriMatcher;

    /**
     * Registers the parameter and section URIs under the engine authority when running in the
     * engine process, otherwise under the agent authority.
     */
    @Override
    public boolean onCreate()
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        if (isEngineProcess(getContext()))
        {
            uriMatcher.addURI(ENGINE_AUTHORITY, "parameter", 1);
            uriMatcher.addURI(ENGINE_AUTHORITY, "parameter/*", 1);
            uriMatcher.addURI(ENGINE_AUTHORITY, "section", 2);
            uriMatcher.addURI(ENGINE_AUTHORITY, "section/*", 2);
        }
        else
        {
            uriMatcher.addURI(AGENT_AUTHORITY, "parameter", 1);
            uriMatcher.addURI(AGENT_AUTHORITY, "parameter/*", 1);
            uriMatcher.addURI(AGENT_AUTHORITY, "section", 2);
            uriMatcher.addURI(AGENT_AUTHORITY, "section/*", 2);
        }

        return true;
    }

    public static boolean isEngineProcess(Context context)
    {
        // Greater than 27 means API 28 or later, where Application.getProcessName is available
        // without a context.
        if (Build.VERSION.SDK_INT > 27)
        {
          return Application.getProcessName().contains("engineProcess");
        }
        else
        {
            //android version earlier than Pie (API 28): look up the current process name by pid
            int myPid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Stops at the entry for this pid and returns false when that name lacks
            // "engineProcess" or when no entry matches.
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses())
            {
                if (process.pid == myPid)
                {
                    if (process.processName.contains("engineProcess"))
                    {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }



    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI starting with this prefix is accepted and later path segments are ignored; an
        // empty or null selection falls through to the exception.
        if (uri.toString().startsWith("content://" + (Const.isAgentContext() ? AGENT_AUTHORITY : ENGINE_AUTHORITY) + "/parameter") &&
          selection != null && selection.length() > 0) {
            // the parameter name is passed as the selection
            String value = MclEngineProxy.GetParameterService().Get(selection);
            MatrixCursor result = new MatrixCursor(new String[] { "value" });
            // A missing or empty value yields a cursor with no rows rather than null.
            if (value != null && value.length() > 0)
                result.addRow(new String[] { value });
            return result;
        }
        else if (uri.toString().startsWith("content://" + (Const.isAgentContext() ? AGENT_AUTHORITY : ENGINE_AUTHORITY) + "/section") &&
          selection != null && selection.length() > 0) {
            // the section name is passed as the selection
            MclParameterMap section = MclEngineProxy.GetParameterService().GetSection(selection);
            MatrixCursor result = new MatrixCursor(new String[] { "key", "value" });
            if (section != null) {
                // Each entry becomes a key/value row, and a missing value is written as an empty
                // string.
                for (long i = 0; i < section.Count(); i++) {
                    result.addRow(new String[]{ section.GetKeyName(i), section.Get(i, "") });
                }
            }
            return result;
        }
        else
        {
            // Reached for unknown paths and for recognised paths without a selection.
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri)
    {
        switch (uriMatcher.match(uri))
        {
            case 1:
                return "vnd.android.cursor.dir/parameter";
            case 2:
                return "vnd.android.cursor.dir/section";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs)
    {
        return 0;
    }

}
