/*
 * Checks Utils with the Robolectric application: how page lists match URLs and that credentials
 * are stored only for a non-empty login id.
 */
package in.selranix.experts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void pagesMatchAndOnlyAKnownLoginIdIsSaved() {
        String[] pages = {"https://www.loyalty-portal.example/home/notification.aspx"};
        String withQuery = pages[0] + "?FCMID=null&InstanceId=abc";
        assertTrue(Utils.checkUrl(pages, pages[0]));
        // checkUrl also accepts a listed page that has a query appended, while checkUrlContains
        // rejects the same URL.
        assertTrue(Utils.checkUrl(pages, withQuery));
        assertFalse(Utils.checkUrl(pages, "https://www.loyalty-portal.example/home/home.aspx"));
        assertTrue(Utils.checkUrlContains(pages, pages[0]));
        assertFalse(Utils.checkUrlContains(pages, withQuery));

        Context app = RuntimeEnvironment.getApplication();
        // A null or empty login id stores nothing, so the map of saved credentials stays empty.
        Utils.saveCredentials(app, null, "secret");
        Utils.saveCredentials(app, "", "secret");
        assertTrue(Utils.getCredentials(app).isEmpty());
    }
}
