/*
 * Hosts one of many single-purpose pages under a toolbar with a back arrow, picking the page from
 * an integer type passed in the launching intent. getToolbarTitle does the real work: it reads the
 * type, stores the matching fragment in mFragment and returns the title. getFragment then hands
 * that stored fragment back. The two methods share mFragment, so the title must be requested
 * before the fragment for the chosen page to appear.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.AboutUsFragment;
import com.telvivo.anxincircle.android.fragment.ChangePhoneFragment;
import com.telvivo.anxincircle.android.fragment.ContractUsFragment;
import com.telvivo.anxincircle.android.fragment.DeviceAdditionDataFragment;
import com.telvivo.anxincircle.android.fragment.DeviceInformationFragment;
import com.telvivo.anxincircle.android.fragment.DeviceListBindingFragment;
import com.telvivo.anxincircle.android.fragment.DeviceModifyDataFragment;
import com.telvivo.anxincircle.android.fragment.FeedbackFragment;
import com.telvivo.anxincircle.android.fragment.MessageListHardwareFragment;
import com.telvivo.anxincircle.android.fragment.MessageListParentFragment;
import com.telvivo.anxincircle.android.fragment.ParentEntrustMotherListFragment;
import com.telvivo.anxincircle.android.fragment.ParentEntrustRequestEquipmentManagerFragment;
import com.telvivo.anxincircle.android.fragment.ParentEntrustRequestFriendManagerFragment;
import com.telvivo.anxincircle.android.fragment.ParentEntrustTimeSetFragment;
import com.telvivo.anxincircle.android.fragment.SearchParentFriendListFragment;

/**
 * 通用标题返回键类型页面
 * 项目：安心圈
 */
public class GeneralTitleBackActivity extends BaseActivity {

    /**constant*/

    public static final int TYPE_SYSTEM_CONTACT_US = 0;
    public static final int TYPE_SYSTEM_ABOUT_US = 1;
    public static final int TYPE_SYSTEM_FEEDBACK = 2;
    public static final int TYPE_CHANGE_PHONE = 3;
    public static final int TYPE_MESSAGE_LIST_HARDWARE = 4;
    public static final int TYPE_DEVICE_LIST_BINDING = 5;
    public static final int TYPE_DEVICE_INFORMATION = 6;
    public static final int TYPE_DEVICE_MODIFY_DATA = 7;
    public static final int TYPE_DEVICE_ADDITION_DATA = 8;
    public static final int TYPE_DEVICE_PARENT_ENTRUST_MOTHER_LIST = 9;
    public static final int TYPE_DEVICE_PARENT_ENTRUST_TIME_SETTING = 10;
    public static final int TYPE_DEVICE_SEARCH_PARENT_FRIEND_LIST = 11 ;
    public static final int TYPE_DEVICE_PARENT_ENTRUST_REQUEST_FRIEND_MANAGER = 12;
    public static final int TYPE_DEVICE_PARENT_ENTRUST_REQUEST_EQUIPMENT_MANAGER = 13;
    /**
     * This value sits outside the 0 to 13 run. Any new type needs a value no other constant uses,
     * because two switch cases with the same constant value will not compile.
     */
    public static final int TYPE_MESSAGE_LIST_PARENT = 41;

    /**logic*/

    private int mType;

    /**
     * Fallback page. If getToolbarTitle never runs, or the type matches no case, getFragment
     * returns this about-us fragment while the title falls back to the app name.
     */
    private Fragment mFragment = AboutUsFragment.newInstance();

    @Override
    protected Fragment getFragment() {
        // Returns whatever getToolbarTitle last assigned; it never reads the intent itself.
        return mFragment;
    }

    @Override
    protected String getToolbarTitle() {
        // The back arrow is set as a side effect of asking for the title, so every page opened
        // here gets it whatever its type.
        setBackNavigationIcon();

        // A missing extra reads as 0, which opens the contact-us page, not the default branch.
        mType = getIntent().getIntExtra(Keys.ParamKey.KEY_TYPE,0);

        // Example: an intent with type 41 matches TYPE_MESSAGE_LIST_PARENT, so mFragment becomes a
        // MessageListParentFragment and "消息" is returned. Types 4 and 41 share that title but load
        // different fragments.
        switch (mType){
            case TYPE_SYSTEM_CONTACT_US :
                mFragment = ContractUsFragment.newInstance();
                return "联系我们";
            case TYPE_SYSTEM_ABOUT_US :
                mFragment = AboutUsFragment.newInstance();
                return "关于我们";
            case TYPE_SYSTEM_FEEDBACK :
                mFragment = FeedbackFragment.newInstance();
                return "意见反馈";
            case TYPE_CHANGE_PHONE :
                mFragment = ChangePhoneFragment.newInstance();
                return "更改手机";
            case TYPE_MESSAGE_LIST_HARDWARE :
                mFragment = MessageListHardwareFragment.newInstance();
                return "消息";
            case TYPE_MESSAGE_LIST_PARENT :
                mFragment = MessageListParentFragment.newInstance();
                return "消息";
            case TYPE_DEVICE_LIST_BINDING :
                mFragment = DeviceListBindingFragment.newInstance();
                return "已绑定设备";
            case TYPE_DEVICE_INFORMATION :
                mFragment = DeviceInformationFragment.newInstance();
                return "设备信息";
            case TYPE_DEVICE_MODIFY_DATA :
                mFragment = DeviceModifyDataFragment.newInstance();
                return "修改资料";
            case TYPE_DEVICE_ADDITION_DATA :
                mFragment = DeviceAdditionDataFragment.newInstance();
                return "添加信息";
            case TYPE_DEVICE_PARENT_ENTRUST_MOTHER_LIST :
                mFragment = ParentEntrustMotherListFragment.newInstance();
                return "子机列表详情";
            case TYPE_DEVICE_PARENT_ENTRUST_TIME_SETTING :
                mFragment = ParentEntrustTimeSetFragment.newInstance();
                return "限时委托";
            case TYPE_DEVICE_SEARCH_PARENT_FRIEND_LIST :
                mFragment = SearchParentFriendListFragment.newInstance();
                return "搜索好友";
            case TYPE_DEVICE_PARENT_ENTRUST_REQUEST_FRIEND_MANAGER :
                mFragment = ParentEntrustRequestFriendManagerFragment.newInstance();
                return "好友请求";
            case TYPE_DEVICE_PARENT_ENTRUST_REQUEST_EQUIPMENT_MANAGER :
                mFragment = ParentEntrustRequestEquipmentManagerFragment.newInstance();
                return "发起请求";
            // Unknown types, such as 14, leave mFragment unchanged and fall through to the generic
            // title below.
            default:
                break;
        }

        return "安心圈";
    }

}
