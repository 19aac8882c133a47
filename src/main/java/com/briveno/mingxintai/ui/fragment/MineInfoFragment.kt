/*
 * Shows the signed-in user's profile and handles both logging out and deleting the account.
 * initData reads the token and user id from the activity-shared ShareViewModel and asks this
 * fragment's UserInfoViewModel for the profile. startObserve handles the result: it replaces the
 * stored user rows, publishes the profile back to ShareViewModel, pushes name, avatar, birthday
 * and gender to the Tencent IM self profile, and redraws through renewView. The logout button and
 * a successful account deletion both sign out of TUILogin, clear auto login and restart at
 * SplashActivity on a cleared task.
 */
package com.briveno.mingxintai.ui.fragment

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuicore.util.ToastUtil
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.ui.SplashActivity
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserInfoViewModel
import com.briveno.mingxintai.util.DateUtils
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.view.MyDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MineInfoFragment: BaseVMFragment<UserInfoViewModel>() {
    val TAG = "MineInfoFragment"
    /**
     * Created on first click and reused by both the logout and the delete-account buttons; each
     * click sets its own title, message and button handlers before showing, so the handlers from
     * the last click are the ones in effect.
     */
    var mMyDialog: MyDialog? = null
    val mShareViewmodel: ShareViewModel by activityViewModels()
    /**
     * Filled in initData; until then it is empty, and getUserInfo and unregister send whatever
     * value is held.
     */
    var access_token: String = ""
    private var user_id: String = ""
    var userInfo: LoginUserInfo? = null
    private var bindPrompted = false

    /**
     * Resolved through Koin and scoped to this fragment, unlike mShareViewmodel, which is scoped
     * to the activity, so profile data reaches other screens only through ShareViewModel.
     */
    override fun initVM(): UserInfoViewModel {
        return getViewModel()
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            nav()!!.popBackStack()
        }


        requireView().findViewById<Button>(R.id.logout_btn).setOnClickListener {
            if (mMyDialog == null) {
                mMyDialog = MyDialog(requireContext())
            }
            mMyDialog?.run {
                setTitle("退出登录")
                setMessage("确定要退出登录吗？")
                setOnEnableButtonClick("确定", object : MyDialog.OnEnableButtonClick {
                    override fun onClick() {
                        // Local state is cleared only in onSuccess; on failure a toast shows the
                        // code and message, and the dialog stays open.
                        TUILogin.logout(object : TUICallback() {
                            override fun onSuccess() { /* 登出成功 */
                                // commit writes the auto_login flag synchronously, so it is stored
                                // before this activity is replaced.
                                val prefs = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                                val editor = prefs.edit()
                                editor.putBoolean("auto_login", false)
                                editor.commit()

                                val intent = Intent(context, SplashActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)    //为新创建的Activity设置新任务
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) //清空原有任务栈
                                intent.putExtra("logout", true)
                                requireActivity().startActivity(intent);    //跳转到SplashActivity
                                mMyDialog?.dismiss()
                                // The activity is finished after the new task starts, so this
                                // screen is not left behind it.
                                requireActivity().finish()
                            }

                            override fun onError(errorCode: Int, errorMsg: String) {
                                ToastUtil.toastLongMessage("logout fail: $errorCode=$errorMsg")
                            }
                        })
                        }
                    })
                setOnCancelButtonClick("取消", object : MyDialog.OnCancelButtonClick {
                    override fun onClick() {
                        mMyDialog?.dismiss()
                    }
                })
                }
                mMyDialog?.show()
            }

        requireView().findViewById<Button>(R.id.unregister_btn).setOnClickListener {
            if (mMyDialog == null) {
                mMyDialog = MyDialog(requireContext())
            }

            // The doctor text leaves out the membership warning; any other role, or a null
            // userInfo, gets the membership text.
            val msg = if (userInfo?.role == "doctor") {
                "注销账号将清空您的全部信息，请您慎重考虑。是否确认注销您的账号？"
            } else {
                "注销账号将清空您的全部信息，包括会员和其他全部权益，请您慎重考虑。是否确认注销您的账号？"
            }
            mMyDialog?.run {
                setTitle("注销账号")
                setMessage(msg)
                setOnEnableButtonClick("确认", object : MyDialog.OnEnableButtonClick {
                    override fun onClick() {
                        // The dialog stays open here; the server's answer arrives through
                        // showUnregister in startObserve, which then logs out or shows a toast.
                        mViewModel.unregister(access_token)

                    }
                })
                setOnCancelButtonClick("取消", object : MyDialog.OnCancelButtonClick {
                    override fun onClick() {
                        mMyDialog?.dismiss()
                    }
                })
            }
            mMyDialog?.show()
        }

        // This first draw uses whatever ShareViewModel already holds; renewView runs again once
        // the fetch started in initData has been saved.
        renewView()
        }

    fun renewView(){

        // Reads the cached profile rather than the network response, so a null loginUserInfo
        // leaves the name and phone empty, shows male and hides the birthday.
        userInfo = mShareViewmodel.loginUserInfo
        // Both the birthday value and its title are shown only for the doctor role.
        if (userInfo?.role == "doctor") {
            requireView().findViewById<TextView>(R.id.birthday_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.birthday_title_tv).visibility = View.VISIBLE
        }

        else {
            requireView().findViewById<TextView>(R.id.birthday_tv).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.birthday_title_tv).visibility = View.GONE
        }

        // Avatar is circle-cropped; the placeholder shows while loading and when image is null.
        Glide.with(requireContext())
            .load(userInfo?.image)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.mipmap.user_image)
            .into(requireView().findViewById<ImageView>(R.id.icon_img))

        requireView().findViewById<TextView>(R.id.nick_tv).text = userInfo?.nick
        // Gender 2 shows female; every other value, null included, shows male.
        if (userInfo?.gender == 2) {
            requireView().findViewById<TextView>(R.id.gender_tv).text = "女"
        } else requireView().findViewById<TextView>(R.id.gender_tv).text = "男"

        requireView().findViewById<TextView>(R.id.birthday_tv).text = userInfo?.birthday

        val phone = userInfo?.phone
        // The bind prompt shows once per visit to this page, not again after each refresh.
        if (phone.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.phone_tv).text = ""
            // The phone field is cleared before this check, so a later refresh only skips the
            // dialog, not the clearing.
            if (bindPrompted) return
            bindPrompted = true
            val dialog = MyDialog(requireContext())
            dialog.setTitle("提示")
            dialog.setMessage("您的账号未绑定手机号，建议立刻绑定")
            dialog.setOnEnableButtonClick("确定", object : MyDialog.OnEnableButtonClick {
                override fun onClick() {
                    // nav() may return null, and !! then throws.
                    nav()!!.navigate(R.id.phoneBindFragment)
                    dialog.dismiss()
                }
            })
            dialog.setOnCancelButtonClick("取消", object : MyDialog.OnCancelButtonClick {
                override fun onClick() {
                    dialog.dismiss()
                }
            })
            dialog.show()
        }
        else{
            // A leading "+86" or "86" is trimmed for display only: "+8612345" and "8612345" both
            // show as "12345"; the stored value is unchanged.
            val shown = if (phone.startsWith("+86")) {
                phone.drop(3)
            } else if (phone.startsWith("86")) {
                phone.drop(2)
            } else {
                phone
            }
            requireView().findViewById<TextView>(R.id.phone_tv).text = shown

        }
        }

    override fun initData() {
        // accountInfo must be set in ShareViewModel before this runs, since both reads use !!.
        access_token = mShareViewmodel.accountInfo!!.access_token
        user_id = mShareViewmodel.accountInfo!!.user_id
        mViewModel.getUserInfo(access_token, user_id)
    }

    override fun startObserve() {
        // Any non-empty showPhone triggers a refetch with the token and id stored by initData.
        mShareViewmodel.uiState.observe(viewLifecycleOwner){
            if (!it.showPhone.isNullOrEmpty()){
                mViewModel.getUserInfo(access_token, user_id)
            }
        }

        mViewModel.uiState.observe(viewLifecycleOwner) {
            if (it.showLoading) {
                showProgressBar(it.loadingText)
            } else {
                closeProgressBar()
            }
            // Example: showLoading false with showError "request success" shows no toast, because
            // any text containing "success" is suppressed.
            if (!it.showLoading && !TextUtils.isEmpty(it.showError) && !it.showError!!.contains("success")) {
                ToastUtil.toastShortMessage(it.showError)
            }
            it.showGetInfo?.let {
               // Only errcode 0 is treated as a successful fetch; the coroutine runs on the main
               // dispatcher.
               if (it.errcode == 0){
                   GlobalScope.launch (Dispatchers.Main){
                       //delete user info and reset 
                       val exist = AppDataBase.getInstance(requireContext()).loginUserDao.queryAll()
                       exist?.let {
                           for( userinfo in exist) {
                               AppDataBase.getInstance(requireContext()).loginUserDao.deleteUser(userinfo)
                           }
                       }
                       // Copies each response field one-for-one into the entity that is stored and
                       // shared.
                       val saveUserInfo = LoginUserInfo(
                           errcode = it.errcode, errmsg = it.errmsg, id = it.id, nick = it.nick, name = it.name,
                           image = it.image, gender = it.gender, phone = it.phone, birthday = it.birthday,
                           family = it.family, role = it.role, title = it.title, direction = it.direction,
                           domain = it.domain, brief = it.brief, address = it.address, work_start = it.work_start,
                           times = it.times, duration = it.duration, followers = it.followers,
                           min_price = it.min_price, new = it.new
                       )

                       AppDataBase.getInstance(requireContext()).loginUserDao.insert(saveUserInfo)

                       //post to viewmodel
                       mShareViewmodel.loginUserInfo = saveUserInfo
                       // Sets the shared changed flag; this fragment never reads it.
                       mShareViewmodel.changed = true

                       //save userinfo
                       var userFullInfo: V2TIMUserFullInfo = V2TIMUserFullInfo()
                       // The current IM login id is wrapped in a one-item list because
                       // getUsersInfo takes a list.
                       val accountId = V2TIMManager.getInstance().loginUser
                       val accountIds: MutableList<String> = ArrayList()
                       accountIds.add(accountId)

                       V2TIMManager.getInstance()
                           .getUsersInfo(accountIds, object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                               override fun onSuccess(v2TIMUserFullInfos: List<V2TIMUserFullInfo>) {
                                   userFullInfo?.let {
                                       userFullInfo = v2TIMUserFullInfos[0]!!
                                   }
                               }

                               override fun onError(errorCode: Int, errorMsg: String) {}
                           })
                       userFullInfo.faceUrl = it.image
                       // The IM nickname prefers the real name: name "Li" with nick "leo" gives
                       // "Li"; a null or empty name falls back to nick.
                       if (it.name.isNullOrEmpty()) userFullInfo.nickname = it.nick
                       else {
                           userFullInfo.nickname = it.name
                       }
                       // A missing birthday is replaced with a fixed fallback date string, so the
                       // IM profile always gets a parsed value.
                       if (!it.birthday.isNullOrEmpty()) {
                           userFullInfo.birthday =
                               DateUtils.getDateFromStr(it.birthday, "yyyy-MM-dd")
                       } else {
                           userFullInfo.birthday =
                               DateUtils.getDateFromStr("1970-01-01", "yyyy-MM-dd")
                       }
                       userFullInfo.gender = it.gender
                       // Success is silent; failure is logged with the code and shown as a short
                       // toast.
                       V2TIMManager.getInstance()
                           .setSelfInfo(userFullInfo, object : V2TIMCallback {
                               override fun onSuccess() {}
                               override fun onError(code: Int, msg: String) {
                                   Log.i(TAG, "save userinfo failed ${code}")
                                   com.briveno.mingxintai.util.ToastUtil.toastShortMessage("保存用户信息失败 ${code}")
                               }
                           })

                       // Redraws from the profile just saved to ShareViewModel.
                       renewView()
                   }

               }else{
                   // A message mapped from the error code is preferred; when none exists, the
                   // server's errmsg is shown instead.
                   val errormsg = ServerConstants.getErrorMessage(it.errcode)
                   if (!errormsg.isNullOrEmpty())
                       com.briveno.mingxintai.util.ToastUtil.toastShortMessage("获取用户信息失败:${errormsg}")
                   else
                       com.briveno.mingxintai.util.ToastUtil.toastShortMessage("获取用户信息失败${it.errmsg}")
               }
            }

            it.showUnregister?.let {
                // A successful deletion runs the same sign-out, preference and restart sequence as
                // the logout button.
                if (it.errcode == 0) { TUILogin.logout(object : TUICallback() {
                override fun onSuccess() { /* 登出成功 */
                    val prefs = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putBoolean("auto_login", false)
                    editor.commit()

                    val intent = Intent(context, SplashActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)    //为新创建的Activity设置新任务
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) //清空原有任务栈
                    intent.putExtra("logout", true)
                    requireActivity().startActivity(intent);    //跳转到SplashActivity
                    mMyDialog?.dismiss()
                    requireActivity().finish()
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    ToastUtil.toastLongMessage("logout fail: $errorCode=$errorMsg")
                }
                    })
                }

                else{
                    // Same fallback as the fetch error above: mapped message first, then the
                    // server's errmsg.
                    val errormsg = ServerConstants.getErrorMessage(it.errcode)
                    if (!errormsg.isNullOrEmpty())
                        com.briveno.mingxintai.util.ToastUtil.toastShortMessage("操作失败:${errormsg}")
                    else
                        com.briveno.mingxintai.util.ToastUtil.toastShortMessage("操作失败:${it.errmsg}")
                }
            }
        }
    }

    /**
     * Layout inflated by BaseVMFragment; every findViewById id above must exist in it.
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_my_info
    }
}
