// Stand-in for the DouYin open SDK's media content of a share request.
package com.bytedance.sdk.open.aweme.base

class MediaContent {
    var mMediaObject: VideoObject? = null
}

class VideoObject {
    var mVideoPaths = ArrayList<String>()
}
