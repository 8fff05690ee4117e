// Stand-in for the DouYin open SDK's share request.
package com.bytedance.sdk.open.aweme.share

import com.bytedance.sdk.open.aweme.base.MediaContent

class Share {
    class Request {
        var mMediaContent: MediaContent? = null
        var mHashTagList = ArrayList<String>()
    }
}
