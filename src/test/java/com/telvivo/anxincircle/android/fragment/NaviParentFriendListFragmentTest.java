/*
 * Logs in as a user with two friends, one made from each side of the request, and checks that the
 * friend list shows exactly those two. The fourth user is never befriended and must not add a row.
 */
package com.telvivo.anxincircle.android.fragment;

import com.telvivo.anxincircle.android.host.FragmentHostActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G4: the friend list. */
public class NaviParentFriendListFragmentTest extends UsersAppTest {

    @Test
    public void listsTheFriends() throws IOException {
        String me = newUser();
        String first = newUser();
        perfect(first, "李四", newDeviceId());
        String second = newUser();
        perfect(second, "王五", newDeviceId());
        newUser();
        befriend(first, me);
        // befriend takes the user first here and second above, so both directions of the request
        // must end in a listed friend.
        befriend(me, second);
        AccountUtil.getInstance().setToken(me);

        host.launch(FragmentHostActivity.intent(application, NaviParentFriendListFragment.class));
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("李四") && Screens.shows("王五");
            }
        }));
        // Exactly two rows, so the user who was never befriended must be absent.
        assertEquals(2, Screens.list().getChildCount());
    }
}
