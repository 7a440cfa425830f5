/*
 * A presenter for the protocol fragment: the constructor hands that fragment to the base class,
 * which holds it as the view.
 */
package com.telvivo.anxincircle.android.fragment.appointer;

import com.telvivo.anxincircle.android.base.BaseAppointer;
import com.telvivo.anxincircle.android.fragment.ProtocolFragment;

public class RegisterProtocolAppointer extends BaseAppointer<ProtocolFragment> {


    public RegisterProtocolAppointer(ProtocolFragment fragment) {
        super(fragment);
    }

    public void app_getBaseInfo() {
    }
}
