/*
 * Contact page that inflates fragment_contract_us, binds a result text view and attaches an empty
 * click listener to the ll_qq row; loadData does nothing.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.utils.Views;

/**
 * 联系我们页面
 */

public class ContractUsFragment extends BaseFragment{
    private TextView tv_db_result;

    public static ContractUsFragment newInstance() {
        return new ContractUsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.fragment_contract_us, container, false), savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        // The field is bound to R.id.tv_result, whose id name differs from the field's name.
        tv_db_result = Views.find(view,R.id.tv_result);
        Views.find(view,R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void loadData() {

    }
}
