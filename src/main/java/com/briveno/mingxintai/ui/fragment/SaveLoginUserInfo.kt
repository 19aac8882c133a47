/*
 * Replaces the locally stored login user with data from a user-info response: every row queryAll
 * returns is deleted, a LoginUserInfo is built field by field from bean.element, inserted through
 * loginUserDao and handed to the shared view model. As a suspend extension on DoctorInfoFragment
 * it needs an attached fragment for requireContext.
 */
package com.briveno.mingxintai.ui.fragment

import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.model.bean.UserInfoResponse

import kotlin.jvm.internal.Ref

suspend fun DoctorInfoFragment.saveLoginUserInfo(bean: Ref.ObjectRef<UserInfoResponse>) {
    val list =
        AppDataBase.getInstance(requireContext()).loginUserDao.queryAll()
    // A null result from queryAll skips deletion entirely.
    list?.forEach {
        AppDataBase.getInstance(requireContext()).loginUserDao.deleteUser(
            it
        )
    }
    // The first constructor parameter keeps its default value
    val info = LoginUserInfo(
        errcode = bean.element.errcode,
        errmsg = bean.element.errmsg,
        id = bean.element.id,
        nick = bean.element.nick,
        name = bean.element.name,
        image = bean.element.image,
        gender = bean.element.gender,
        phone = bean.element.phone,
        birthday = bean.element.birthday,
        family = bean.element.family,
        role = bean.element.role,
        title = bean.element.title,
        direction = bean.element.direction,
        domain = bean.element.domain,
        brief = bean.element.brief,
        address = bean.element.address,
        work_start = bean.element.work_start,
        times = bean.element.times,
        duration = bean.element.duration,
        followers = bean.element.followers,
        min_price = bean.element.min_price,
        new = bean.element.new
    )
    AppDataBase.getInstance(requireContext()).loginUserDao.insert(info)
    // Runs after the insert, so the shared view model holds the same object that was written.
    mShareViewmodel.setLoginUserInfo(info)
}
