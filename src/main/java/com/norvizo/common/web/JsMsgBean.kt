/*
 * A request of the page to the JS bridge, parsed from its JSON requestMsg.
 */
package com.norvizo.common.web

class JsMsgBean {
    var version: Int = 0
    var data: Data? = null

    class Data {
        var clickType: String? = null
        var language: String? = null
        var adType: String? = null
        var itemId: String? = null
        var adOperate: String? = null
        var isShow: Boolean? = null
        var dataUrl: String? = null
        var metrics: List<String>? = null
    }
}
