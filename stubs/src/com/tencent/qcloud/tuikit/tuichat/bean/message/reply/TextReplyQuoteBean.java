// Stand-in for Tencent's TUIChat TextReplyQuoteBean: the quoted form of a text message.
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

public class TextReplyQuoteBean extends TUIReplyQuoteBean {
}
