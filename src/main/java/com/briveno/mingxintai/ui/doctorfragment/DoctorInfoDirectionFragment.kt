/*
 * Lets a doctor edit their "direction" tags by choosing from a pool of server-provided tags, with
 * at most four chosen by tapping. initView seeds selectDirectionList from the shared login user's
 * direction string and draws the selected row. initData then reads the account token and requests
 * the pool. When the pool arrives, startObserve stores it and draws it with tap-to-toggle items.
 * The finish button joins the selection with spaces, and either leaves the screen unchanged or
 * sends it with setDoctorInfo. A successful save is also handled in startObserve, which flags the
 * change on the shared model and pops back.
 */
package com.briveno.mingxintai.ui.doctorfragment

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserInfoViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import com.briveno.mingxintai.view.AutoWrapLayout
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DoctorInfoDirectionFragment: BaseVMFragment<UserInfoViewModel>(){
    val TAG = "MyInfoConfigFragment"
    private var access_token: String = ""
    private var user_id: String = ""
    val mShareViewmodel: ShareViewModel by activityViewModels()
    var userInfo: LoginUserInfo? =null

    var selectedAutoWrapLy: AutoWrapLayout? =null
    var allAutoWrapLy: AutoWrapLayout? =null
    var selectedAdapter: AutoWrapLayout.WrapAdapter? =null
    var allAdapter: AutoWrapLayout.WrapAdapter? =null
    var errorTv: TextView? =null
    /**
     * Working selection that both adapters read; taps in the pool add or remove entries here, and
     * it is what gets saved.
     */
    var selectDirectionList = ArrayList<String>()
    /**
     * Empty until the directions reply arrives, so the pool draws nothing before then; the reply
     * replaces it wholesale.
     */
    var allDirectionList = ArrayList<String>()

    override fun initVM(): UserInfoViewModel =getViewModel()
    override fun getLayoutResId(): Int = R.layout.doctor_fragment_direction_config
    //重写父类中的initView方法，初始化视图
    override fun initView() {
        userInfo= mShareViewmodel.loginUserInfo
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener{
            nav()!!.popBackStack()
        }
        requireView().findViewById<TextView>(R.id.finish_btn).setOnClickListener{
            // For example, ["A", "B"] becomes "A B", the same format that initView splits.
            val str = selectDirectionList.joinToString(" ")

            // If userInfo is null this comparison is false, so a save request is always sent.
            if (str==userInfo?.direction){//没有修改
                nav()!!.popBackStack()
            }else{
                mViewModel.setDoctorInfo(access_token,"direction",str)
            }

        }

        errorTv =requireView().findViewById(R.id.select_full_hint_tv)
        // Stays hidden until a tap tries to add a fifth tag, and is hidden again after any
        // successful toggle.
        errorTv?.visibility=View.INVISIBLE

        selectedAutoWrapLy =requireView().findViewById(R.id.autoWrap_selected_ly)
        allAutoWrapLy =requireView().findViewById(R.id.autoWrap_all_ly)
        // Splits on single spaces and drops empty pieces, so "A  B " yields only A and B.
        userInfo?.direction?.split(" ")?.let {
            it.forEach {
                if (it.isNotEmpty()){
                    selectDirectionList.add(it)
                }
            }
        }
        // Only the selected row can be drawn now; the pool is drawn once getDirections answers.
        renewSelectWrap()

    }


    /**
     * Builds a fresh adapter over the current selectDirectionList; it must be called after every
     * change to that list, or the selected row goes stale.
     */
    fun renewSelectWrap(){
        selectedAdapter = object : AutoWrapLayout.WrapAdapter {
            override fun getItemCount(): Int {
                return selectDirectionList.size
            }

            override fun onCreateTextView(index: Int): TextView {
                val textView = layoutInflater.inflate(R.layout.item_wrap_tv, null) as TextView
                textView.text = selectDirectionList[index]
                textView.tag = index
                return textView
            }

        }
        selectedAdapter?.let { selectedAutoWrapLy?.setAdapter(it) }
    }


    fun renewAllWrap(){

        // One listener is shared by all pool items and works out the tapped tag from the view's
        // text, not from its index.
        val itemClickListener: View.OnClickListener = View.OnClickListener {
            val clickedTextView =it as TextView
            val text = clickedTextView.text.toString()
            var exist =false
            for(tx in selectDirectionList){
                if(tx.equals(text)) exist=true
            }

            // Removing is always allowed, even at the cap, and resets the item to the same outline
            // style that onCreateTextView uses for unselected tags.
            if (exist){//当前标签存在，点击后删除标签

                selectDirectionList.remove(text)
                renewSelectWrap()
                clickedTextView.background = resources.getDrawable(R.drawable.recetangle_bg_blue_10)
                clickedTextView.setTextColor(resources.getColor(R.color.colorBlueText))
                errorTv?.visibility=View.INVISIBLE
            }else{//当前标签不存在，点击后添加标签
                // The cap applies only to tags added here; with four selected, tapping a new tag
                // just shows the hint and changes nothing.
                if (selectDirectionList.size>=4){
                    errorTv?.visibility=View.VISIBLE
                }else{

                    selectDirectionList.add(text)
                    renewSelectWrap()
                    clickedTextView.background = resources.getDrawable(R.drawable.recetangle_fill_blue_bg_10)
                    clickedTextView.setTextColor(resources.getColor(R.color.colorWhite))
                    errorTv?.visibility=View.INVISIBLE
                }
            }

        }

        allAdapter = object : AutoWrapLayout.WrapAdapter {
            override fun getItemCount(): Int {
                return allDirectionList.size
            }

            override fun onCreateTextView(index: Int): TextView {
                val textView = layoutInflater.inflate(R.layout.item_wrap_tv, null) as TextView
                textView.background = resources.getDrawable(R.drawable.recetangle_bg_blue_10)
                textView.setTextColor(resources.getColor(R.color.colorBlueText))
                // Highlights the item if any selected entry equals its text, so tags saved earlier
                // appear filled when the pool is drawn.
                selectDirectionList.forEach {
                    if (it==allDirectionList[index]){
                        textView.background = resources.getDrawable(R.drawable.recetangle_fill_blue_bg_10)
                        textView.setTextColor(resources.getColor(R.color.colorWhite))
                    }
                }
                textView.text = allDirectionList[index]
                textView.tag = index
                textView.setOnClickListener(itemClickListener)
                return textView
            }

        }
        allAdapter?.let { allAutoWrapLy?.setAdapter(it) }
    }

    override fun initData() {

        // Both calls throw if accountInfo is null; the token read here is also used by the finish
        // button's save.
        access_token = mShareViewmodel.accountInfo!!.access_token
        user_id = mShareViewmodel.accountInfo!!.user_id
        mViewModel.getDirections(access_token)

    }
    //重写父类中的startObserve方法，把数据动态的显示出来
    override fun startObserve() {

        mViewModel.uiState.observe(viewLifecycleOwner, Observer { model ->
            //ui上的显示变化
            if (model.showLoading) {
                showProgressBar(model.loadingText)
            } else
                closeProgressBar()

            // An error is shown only after loading ends, and only if its text does not contain
            // "success".
            if (!model.showLoading && !TextUtils.isEmpty(model.showError)&&!model.showError!!.contains("success")) {

                ToastUtil.toastShortMessage(model.showError)
            }

            // errcode 0 means saved; the changed flag lives on the activity-scoped model, so other
            // fragments of the same activity can see it after the pop.
            model.showSetInfo?.let {
                if (it.errcode == 0) {
                    ToastUtil.toastShortMessage(
                        "设置成功"
                    )
                    mShareViewmodel.changed = true
                    nav()!!.popBackStack()

                } else {
                    // Prefers the mapped message for the code and falls back to the server's
                    // errmsg.
                    val hint = ServerConstants.getErrorMessage(it.errcode)
                    if (!hint.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage(
                            "设置失败:" + hint
                        )
                    } else {
                        ToastUtil.toastShortMessage(
                            "设置失败" + it.errmsg
                        )
                    }
                }
            }

            model.showDirections?.let {
                if (it.errcode == 0) {
                        // Replaces the pool, then redraws it, which re-applies highlights from the
                        // current selection.
                        allDirectionList=it.directions
                    renewAllWrap()
                } else {
                    // Same fallback as for a failed save: the mapped message first, then errmsg.
                    val hint = ServerConstants.getErrorMessage(it.errcode)
                    if (!hint.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage(
                            "查询失败:" + hint
                        )
                    } else {
                        ToastUtil.toastShortMessage(
                            "查询失败" + it.errmsg
                        )
                    }
                }
            }

        })

    }


}
