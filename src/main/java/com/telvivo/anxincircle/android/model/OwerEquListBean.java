/*
 * Model wrapping a server list of OwerEquBean device entries.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

public class OwerEquListBean implements BaseModel {

    public List<OwerEquBean> list;
}
