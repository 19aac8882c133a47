/*
 * Mutable nested holder of a string id and three optional lists of slot entries, with strings null
 * and counts zero by default. The nested types are plain classes, not data classes, so two
 * instances are equal only when they are the same object.
 */
package com.briveno.mingxintai.model.bean

class BookList {

    var doc_openid: String? = null
    var doc_book_info: DocBookInfoBean? = null

    /**
     * All three lists stay null until set; temp_book_info reuses the normal entry type.
     */
    class DocBookInfoBean {
        override fun toString(): String {
            // temp_book_info is left out of this text.
            return "DocBookInfoBean(normal_book_info=$normal_book_info, vip_book_info=$vip_book_info)"
        }

        var normal_book_info: List<NormalBookInfoBean>? = null
        var vip_book_info: List<VipBookInfoBean>? = null
        var temp_book_info: List<NormalBookInfoBean>? = null


        class NormalBookInfoBean {
            override fun toString(): String {
                return "NormalBookInfoBean(book_id=$book_id, book_date=$book_date, book_day=$book_day, start_time=$start_time, end_time=$end_time, book_num=$book_num)"
            }
            var book_id = 0
            var book_date: String? = null
            var book_day: String? = null
            var start_time: String? = null
            var end_time: String? = null
            var book_num= 0
        }

        /**
         * Has the same fields as NormalBookInfoBean but is a distinct type, so a list of one
         * cannot be assigned to the other.
         */
        class VipBookInfoBean {
            override fun toString(): String {
                return "VipBookInfoBean(book_id=$book_id, book_date=$book_date, book_day=$book_day, start_time=$start_time, end_time=$end_time, book_num=$book_num)"
            }
            var book_id = 0
            var book_date: String? = null
            var book_day: String? = null
            var start_time: String? = null
            var end_time: String? = null
            var book_num= 0
        }
    }

    override fun toString(): String {
        return "BookList(doc_openid=$doc_openid, doc_book_info=$doc_book_info)"
    }
}
