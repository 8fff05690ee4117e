// Stand-in for Flutter's platform channels: the Dart side's calls arrive as MethodCalls sent on
// a channel name, and reach the handler registered under that name.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
        handlers[channel] = handler
    }

    /** A call on a channel that nothing listens on is not implemented, as Dart sees it. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) = messenger.setMethodCallHandler(name, handler)
}
