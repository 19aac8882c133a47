/*
 * Sends and receives call signalling as JSON inside IM custom messages, mapped by Gson.
 * convert2VideoCallData turns a received V2TIMMessage back into a CustomMessage and records its
 * sender as the partner. The public fields map to JSON keys by name. partner is transient, so Gson
 * neither writes nor reads it; it is set only after parsing.
 */
package com.briveno.mingxintai.helper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * 通话信令：以 IM 自定义消息（JSON）发给对方，字段与聊天界面的 CustomCallMessage 一致
 */
public class CustomMessage {
    public String businessID = "custom_call";
    public int version = 0;
    public String call_id;
    public int roomid = 0;
    public int action = -1;
    public int callType = 0;
    public String name;
    public String headUrl;
    public String[] invited_list;
    public String userid;
    public int duration = 0;
    private transient String partner;

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    /**
     * 解析收到的自定义消息；不是通话信令时返回 null。对方（partner）是消息的发送者
     */
    public static CustomMessage convert2VideoCallData(V2TIMMessage msg) {
        if (msg == null || msg.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM || msg.getCustomElem() == null) {
            return null;
        }
        try {
            // new String(bytes) decodes with the platform default charset.
            CustomMessage data = new Gson().fromJson(new String(msg.getCustomElem().getData()), CustomMessage.class);
            // A foreign businessID or a missing call_id means the message is not call signalling,
            // so it gets the same null as bad JSON.
            if (data == null || !"custom_call".equals(data.businessID) || data.call_id == null) {
                return null;
            }
            data.setPartner(msg.getSender());
            return data;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
