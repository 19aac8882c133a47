package com.briveno.mingxintai.model.bean

/**
 * 名称    类型    描述
id    string    医生id
name    string    姓名
image    string    头像
gender    int    性别
birthday    string    出生日期
title    string    职称等级
direction    string    职业方向
domain    string    擅长领域
brief    string    医生简介
address    string    地址
work_start    string    开始工作日期
work_age    string    从业年龄
times    int    总体预约次数
duration    int    平均接诊时长
followers    int    总体关注数
min_price    int    最低价
tags    array    标签列表
 */
data class FollowDoctorInfoBean(
    val id: String,
    /**姓名*/
    val name: String,
    /**头像*/
    val image: String,
    /**性别*/
    val gender: Int,
    /**出生日期*/
    val birthday: String,
    /**职称*/
    val title: String,
    /**职业方向*/
    val direction: String,
    /**擅长领域*/
    val domain: String,
    /**医生简介*/
    val brief: String,
    /**地址*/
    val address: String,
    /**开始工作日期*/
    val work_start: String,
    /**已工作时间*/
    val work_age: String,
    /**接诊总数*/
    val times: Int,
    /**平均问诊时长*/
    val duration: Int,
    /**关注数*/
    val followers: Int,
    /**最低咨询费用*/
    val min_price: Int,
    /**标签数组*/
    val tags: ArrayList<String>
)
