/*
 * Checks how Const derives sibling package names, user agent, versions and process tests from the
 * running package name. The first test runs as the host's own package. runAs replaces
 * MclAndroidApplication's static appContext so later Const calls see another package name; the
 * tests rely on Const reading the name through that field.
 */
package com.evdazo.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.evdazo.android.MclAndroidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConstTest {

    private static void runAs(String packageName) {
        Context app = RuntimeEnvironment.getApplication();
        // Only getPackageName is overridden, so every other call on this wrapper still reaches the
        // real application and its package manager.
        ReflectionHelpers.setStaticField(MclAndroidApplication.class, "appContext", new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        });
    }

    @Test
    public void siblingPackagesOfTheAgent() {
        // Run as the host's default package, which these assertions treat as the agent. A package
        // that is not installed gives a null version instead of an exception.
        assertTrue(Const.isAgentContext());
        assertEquals("com.evdazo.android.engine", Const.getEnginePackageName());
        assertEquals("com.evdazo.android.agent", Const.getLauncherPackageName());
        assertEquals("com.evdazo.android.staging", Const.getMicroAgentPackageName());
        assertEquals("com.evdazo.android.client", Const.getClientName());
        assertEquals("com.evdazo.android.agent", Const.getAgentName());
        assertEquals("MclAgent/1.0 (Android 15)", Const.getUserAgent());
        assertEquals("1.0", Const.getPackageVersionName("com.evdazo.android.agent"));
        assertNull(Const.getPackageVersionName("com.example.absent"));
        assertFalse(Const.is9999Version());
    }

    @Test
    public void packageNameRulesPerSegment() {
        // As the engine, the launcher and agent names both still resolve to the agent package.
        runAs("com.evdazo.android.engine");
        assertTrue(Const.isEngineContext());
        assertEquals("com.evdazo.android.agent", Const.getLauncherPackageName());
        assertEquals("com.evdazo.android.agent", Const.getAgentPackageName());
        assertEquals("com.evdazo.android.staging", Const.getMicroAgentPackageName());
        // As the client, getEnginePackageName returns the client's own name while getEngineName
        // returns the engine package; the two methods differ here.
        runAs("com.evdazo.android.client");
        assertTrue(Const.isClientContext());
        assertEquals("com.evdazo.android.client", Const.getEnginePackageName());
        assertEquals("com.evdazo.android.engine", Const.getEngineName());
        assertEquals("com.evdazo.android.agent", Const.getAgentName());
        // For a package outside the family, engine and client names are empty strings and the
        // micro agent name falls back to the running package itself.
        runAs("org.other.app");
        assertEquals("", Const.getEngineName());
        assertEquals("", Const.getClientName());
        assertEquals("org.other.app", Const.getMicroAgentPackageName());
    }

    @Test
    public void processNames() {
        // Only the exact ":engineProcess" suffix counts as the engine; ":jobEngineProcess" does
        // not, and a null name gives false rather than throwing.
        assertTrue(Const.isEngineProcess("com.evdazo.android.agent:engineProcess"));
        assertFalse(Const.isEngineProcess("com.evdazo.android.agent:jobEngineProcess"));
        assertTrue(Const.isJobEngineProcess("com.evdazo.android.agent:jobEngineProcess"));
        assertFalse(Const.isEngineProcess((String) null));
        // The host runs under its package name with no suffix, so the no-argument isEngineProcess
        // reports false.
        assertEquals("com.evdazo.android.agent", Const.getProcessName());
        assertFalse(Const.isEngineProcess());
        assertNull(Const.getArchitecture("com.example.absent"));
    }
}
