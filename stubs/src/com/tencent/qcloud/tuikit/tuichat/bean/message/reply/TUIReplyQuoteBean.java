// Stand-in for Tencent's TUIChat TUIReplyQuoteBean: the quoted form of a message in a reply. The
// chat stand-in has no replies; message beans only name their quote class.
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

public abstract class TUIReplyQuoteBean {
}
