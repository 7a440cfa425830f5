/*
 * Covers the role-choice chain. RoleChoiceActivity hands straight on to ParentRoleChoiceActivity
 * and leaves the stack. The identity picked there is passed to ParentInforInputActivity. The
 * second test waits for the default label, opens the selector, picks another entry, confirms
 * through the toolbar menu and checks the string extra key_parent_role.
 */
package com.telvivo.anxincircle.android.activity;

import android.content.Intent;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C1, C2: the role choice hands on to the parent identity, whose choice opens the info input. */
public class ParentRoleChoiceActivityTest extends UsersAppTest {

    @Test
    public void roleChoiceGoesToTheParentIdentity() {
        host.launch(new Intent(application, RoleChoiceActivity.class));
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Holds only when the parent identity screen is on top and the role choice is
                // gone, so a role choice that stays open fails.
                return host.top() instanceof ParentRoleChoiceActivity && !host.shows(RoleChoiceActivity.class);
            }
        }));
    }

    @Test
    public void theChosenIdentityGoesToTheInfoInput() {
        final BaseActivity choice = (BaseActivity) host.launch(new Intent(application, ParentRoleChoiceActivity.class));
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("爸爸");
            }
        }));
        // Opens the identity selector. The pumps let it appear and then let the picked label reach
        // the screen before it is checked.
        Screens.view(R.id.tv_select).performClick();
        host.pump(300);
        Screens.pick("奶奶");
        host.pump(300);
        assertTrue(Screens.shows("奶奶"));
        // The confirm action sits in the toolbar menu, so it is fired through the menu by its id
        // rather than by clicking a view.
        choice.getToolbar().getMenu().performIdentifierAction(R.id.action_sure, 0);
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.shows(ParentInforInputActivity.class);
            }
        }));
        // Picking that entry is expected to pass the role code "4" as a string, not an int.
        assertEquals("4", host.find(ParentInforInputActivity.class).getIntent().getStringExtra("key_parent_role"));
    }
}
