package com.ralvavan.fattoria;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.qualedex.utils.BaseMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppGroupPrefTest {
    private static final String AUTHORITY = "com.ralvavan.fattoria.AppGroupProvider";

    @Before
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void preferenceSetIsReadBack() {
        BaseMainActivity.SetAppGroupPref("UDEF_PLUS_UNLOCKED", "1");

        assertEquals("1", BaseMainActivity.GetAppGroupPref("UDEF_PLUS_UNLOCKED", "0"));
        assertEquals("0", BaseMainActivity.GetAppGroupPref("UDEF_NEVER_SET", "0"));
    }

    @Test
    public void groupAppsThatAreNotInstalledAreSkipped() throws Exception {
        Field providers = BaseMainActivity.class.getDeclaredField("currentAppProviders");
        providers.setAccessible(true);
        providers.set(null, new String[]{"com.ralvavan.orto.AppGroupProvider", AUTHORITY});

        BaseMainActivity.SetAppGroupPref("UDEF_PLUS_UNLOCKED", "1");
        assertEquals("1", BaseMainActivity.GetAppGroupPref("UDEF_PLUS_UNLOCKED", "0"));
    }

    @Test
    public void providerCallsWithAndWithoutAuthorityShareTheValues() {
        AppGroupProvider provider = Robolectric.setupContentProvider(AppGroupProvider.class, AUTHORITY);
        Bundle seven = new Bundle();
        seven.putString("VALUE", "7");
        Bundle eight = new Bundle();
        eight.putString("VALUE", "8");

        provider.call("Put_string_preference", "level", seven);
        assertEquals("7", provider.call(AUTHORITY, "Get_string_preference", "level", null).getString("level"));
        provider.call(AUTHORITY, "Put_string_preference", "level", eight);
        assertEquals("8", provider.call("Get_string_preference", "level", null).getString("level"));
    }
}
