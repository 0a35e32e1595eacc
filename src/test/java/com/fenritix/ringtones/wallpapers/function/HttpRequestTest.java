package com.fenritix.ringtones.wallpapers.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fenritix.ringtones.wallpapers.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        TestSupport.standIn();
    }

    @After
    public void tearDown() {
        TestSupport.stopStandIn();
    }

    @Test
    public void parametersJoinAQueryTheUrlAlreadyCarries() {
        // dialog.php?get=update: a second "?" would turn "get" into "update?loc=…".
        assertEquals(1, new ApiServer().getVersion().getVersionCode());
        assertNull(new ApiServer().getNewApp());
    }

    @Test
    public void errorStatusAndRefusedConnectionThrow() {
        try {
            new ApiServer().getRingtoneByID(999);
            fail("a 404 must throw");
        } catch (RuntimeException expected) {
        }
        TestSupport.stopStandIn();
        try {
            HttpRequest.GET(ApiServer.base_url + "message.php", new HashMap<String, String>());
            fail("a refused connection must throw");
        } catch (RuntimeException expected) {
        }
    }
}
