// Stand-in for the Kwai open SDK's single-video share request.
package com.kwai.opensdk.sdk.model.postshare

class PostShareMediaInfo {
    var mMultiMediaAssets = ArrayList<String>()
    var mTag: String? = null
}

class SingleVideoEdit {
    class Req {
        var sessionId: String? = null
        var transaction: String? = null
        var platformArray = arrayOf<String>()
        lateinit var mediaInfo: PostShareMediaInfo
    }
}
