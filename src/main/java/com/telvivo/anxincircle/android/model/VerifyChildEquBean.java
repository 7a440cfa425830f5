/*
 * Reply holding a single flag, isBind, for a child device check.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class VerifyChildEquBean implements BaseModel {

    public boolean isBind;
}
