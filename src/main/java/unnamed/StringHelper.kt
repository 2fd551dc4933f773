/*
 * Small helpers that build strings with StringBuilder or String concatenation, pass messages to
 * several logging libraries, call members by reflection, and read single elements of unsigned
 * arrays through a callback. Functions that take a StringBuilder append into the caller's
 * instance. Its contents therefore grow across calls, and any returned String is a snapshot of
 * everything appended so far. The StringHelper object at the end exposes four of these helpers as
 * static methods for Java callers.
 */
package unnamed

import android.text.TextUtils
import android.util.Log

import androidx.camera.core.impl.SurfaceCombination
import androidx.camera.core.impl.SurfaceConfig
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import cn.jiguang.ax.c
import cn.jpush.android.helper.Logger

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.RomUtils
import com.netease.nimlib.push.packet.c.d
import com.netease.nimlib.push.packet.c.f
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.umeng.commonsdk.debug.UMLogUtils
import com.zhouyou.http.callback.ProgressDialogCallBack

import java.io.File

/**
 * Mutates the receiver. For a builder already holding "a", appendPair("b", "c") leaves "abc" in it
 * and returns "abc", and a second call keeps adding to the same text.
 */
fun StringBuilder.appendPair(first: String, second: String): String {
    this.append(first).append(second)
    return this.toString()
}

fun StringBuilder.appendTriple(first: String, second: String, third: String): String {
    this.append(first).append(second).append(third)
    return this.toString()
}

/**
 * A negative capacity makes the StringBuilder constructor throw NegativeArraySizeException; the
 * capacity only presizes the buffer and never limits the length.
 */
fun newBuilderWithCapacity(capacity: Int, text: String): StringBuilder {
    return StringBuilder(capacity).append(text)
}

fun newBuilderWith(text: String): StringBuilder {
    return StringBuilder().append(text)
}

fun buildStringInt(prefix: String, number: Int, suffix: String): StringBuilder {
    val result = StringBuilder()
    result.append(prefix).append(number).append(suffix)
    return result
}

fun buildMixedPair(prefix: String, first: Int, middle: String, second: Int, suffix: String): StringBuilder {
    return StringBuilder().append(prefix).append(first).append(middle).append(second).append(suffix)
}

fun buildStringLong(prefix: String, number: Long, suffix: String): StringBuilder {
    val result = StringBuilder()
    result.append(prefix).append(number).append(suffix)
    return result
}

fun String.concatPair(other: String): StringBuilder {
    val result = StringBuilder().append(this)
    result.append(other)
    return result
}

/**
 * Evaluated as (this * factor) + first + second, with Long overflow wrapping silently; for example
 * 3L.multiplyAddLong(10, 2, 4) gives 36.
 */
fun Long.multiplyAddLong(factor: Long, first: Long, second: Long): Long {
    return this * factor + first + second
}

fun String.concatTriple(second: String, third: String): StringBuilder {
    return StringBuilder().append(this).append(second).append(third)
}

fun String.concatFive(second: String, third: String, fourth: String, fifth: String): StringBuilder {
    val result = StringBuilder().append(this)
    result.append(second).append(third).append(fourth).append(fifth)
    return result
}

/**
 * Any value already stored under the key is replaced by the fresh empty list; in a LinkedHashMap
 * an existing key keeps its original place in iteration order.
 */
fun LinkedHashMap<Any, Any>.putNewListLinked(key: Any): ArrayList<Any> {
    return ArrayList<Any>().also { this.set(key, it) }
}

fun MutableMap<Any, Any>.putNewList(key: Any): ArrayList<Any> {
    val newList = ArrayList<Any>()
    this[key] = newList
    return newList
}

fun MutableMap<Any, Any>.putMapAndNewHashMap(key: String, value: HashMap<Any, Any>): HashMap<Any, Any> {
    this.set(key, value)
    return HashMap()
}

/**
 * Any text already in the builder becomes the start of the logged message, followed by the simple
 * class name and the suffix.
 */
fun logSimpleName(type: Class<*>, builder: StringBuilder, suffix: String) {
    builder.append(type.simpleName)
    builder.append(suffix)
    Debuger.printfLog(builder.toString())
}

/**
 * Appends the exception message, which StringBuilder writes as "null" when the message is null,
 * then passes the builder's whole text and the tag to cn.jiguang.am.a.d.
 */
fun logExceptionAm(error: Exception, builder: StringBuilder, tag: String) {
    builder.append(error.message)
    cn.jiguang.am.a.d(tag, builder.toString())
}

fun String.logDebugInt(value: Int, tag: String) {
    Log.d(tag, this + value)
}

/**
 * Concatenating the exception uses its toString, so the logged line carries the exception class
 * name as well as its message; the builder variants below append only the message.
 */
fun String.logErrorException(error: Exception, tag: String) {
    Log.e(tag, this + error)
}

fun String.logErrorThrowable(error: Throwable, tag: String) {
    Log.e(tag, this + error)
}

/**
 * Adds the new surface config to combination but stores finished in the list, then returns a fresh
 * empty SurfaceCombination for the caller to fill next.
 */
fun addSurfaceConfigToCombination(type: SurfaceConfig.ConfigType, size: SurfaceConfig.ConfigSize, combination: SurfaceCombination, combinations: ArrayList<Any>, finished: SurfaceCombination): SurfaceCombination {
    combination.addSurfaceConfig(SurfaceConfig.create(type, size))
    combinations.add(finished)
    return SurfaceCombination()
}

fun String.logThrowableAm(error: Throwable, tag: String) {
    cn.jiguang.am.a.d(tag, this + error)
}

fun String.logThrowableCommon(error: Throwable, tag: String) {
    c.g(tag, this + error)
}

fun String.logWarnThrowable(error: Throwable, tag: String) {
    Logger.w(tag, this + error)
}

fun StringBuilder.appendIntPairs(first: Int, middle: String, second: Int, suffix: String) {
    this.append(first)
    this.append(middle)
    this.append(second)
    this.append(suffix)
}

fun StringBuilder.appendWithChar(prefix: String, separator: Char, suffix: String) {
    this.append(prefix)
    this.append(separator)
    this.append(suffix)
}

fun StringBuilder.appendFour(first: String, second: String, third: String, fourth: String) {
    this.append(first).append(second).append(third).append(fourth)
}

/**
 * Maps this value through (this - offset) * scale + base; for example 5f.computeLinear(1f, 2f, 3f)
 * is (5 - 1) * 2 + 3 = 11.
 */
fun Float.computeLinear(offset: Float, scale: Float, base: Float): Float {
    return (this - offset) * scale + base
}

fun logThrowableAmBuilder(error: Throwable, builder: StringBuilder, tag: String) {
    builder.append(error.message)
    cn.jiguang.am.a.d(tag, builder.toString())
}

/**
 * Adds the result of d.a(packet) to the list and returns first + second, a value that does not
 * depend on the packet.
 */
fun addEncodedPacket(packet: f, list: MutableList<Any>, first: Int, second: Int): Int {
    list.add(d.a(packet))
    return first + second
}

fun logThrowableCommonBuilder(error: Throwable, builder: StringBuilder, tag: String) {
    builder.append(error.message)
    c.g(tag, builder.toString())
}

/**
 * An index outside the array throws IndexOutOfBoundsException before transform runs; because the
 * function is inline, the lambda may also return from the caller.
 */
inline fun ULongArray.unsignedLongAtInvoke(index: Int, transform: (ULong) -> Any?): Any? {
    return transform(this[index])
}

fun logWarnThrowableBuilder(error: Throwable, builder: StringBuilder, tag: String) {
    builder.append(error.message)
    Logger.w(tag, builder.toString())
}

inline fun UShortArray.unsignedShortAtInvoke(index: Int, transform: (UShort) -> Any?): Any? {
    return transform(this[index])
}

fun logWarnWwThrowable(error: Throwable, builder: StringBuilder, tag: String) {
    builder.append(error.message)
    Logger.ww(tag, builder.toString())
}

/**
 * Integer.toHexString renders the int as unsigned lowercase hex with no prefix or padding, so 255
 * gives "ff" and -1 gives "ffffffff".
 */
inline fun Int.appendHex(builder: StringBuilder): String {
    builder.append(Integer.toHexString(this))
    return builder.toString()
}

// The callback is checked for null through its non-null parameter type.
inline fun createJsonObject(callBack: ProgressDialogCallBack<*>, paramName: String): JSONObject {
    return JSONObject()
}

inline fun RecyclerView.appendExceptionLabel(builder: StringBuilder): String {
    // exceptionLabel is looked up by reflection and made accessible. getDeclaredMethod searches
    // only RecyclerView itself and throws NoSuchMethodException if the method is absent; invoke
    // wraps anything the method throws in InvocationTargetException.
    builder.append(RecyclerView::class.java.getDeclaredMethod("exceptionLabel").apply { isAccessible = true }.invoke(this))
    return builder.toString()
}

/**
 * Exact, case-sensitive comparison with the ROM name that RomUtils reports; RomUtils.getRomInfo()
 * is called on every check.
 */
fun String.isRomName(): Boolean {
    return this == RomUtils.getRomInfo().name
}

inline fun String.concatStringInt(number: Int): String {
    return this + number
}

inline fun String.fileExists(): Boolean {
    return File(this).exists()
}

inline fun String.concatStringIntString(number: Int, suffix: String): String {
    return this + number + suffix
}

inline fun String.concatMixedFive(first: Int, middle: String, second: Int, suffix: String): String {
    return this + first + middle + second + suffix
}

/**
 * Trims characters up to and including space before replacing. For example, "  ab " with target
 * "ab" and replacement "" trims to "ab", becomes "", and returns true.
 */
inline fun String.isEmptyAfterReplace(target: String, replacement: String): Boolean {
    return TextUtils.isEmpty(this.trim { it <= ' ' }.replace(target, replacement))
}

inline fun String.concatStringIntPair(first: Int, middle: String, second: Int): String {
    return this + first + middle + second
}

inline fun CharSequence.charAtInvoke(index: Int, transform: (Char) -> Any?): Any? {
    return transform(this[index])
}

inline fun UByteArray.unsignedByteAtInvoke(index: Int, transform: (UByte) -> Any?): Any? {
    return transform(this[index])
}

inline fun String.concatStringLong(number: Long): String {
    return this + number
}

inline fun UIntArray.unsignedIntAtInvoke(index: Int, transform: (UInt) -> Any?): Any? {
    return transform(this[index])
}

inline fun String.concatStringLongString(number: Long, suffix: String): String {
    return this + number + suffix
}

/**
 * getDeclaredMethod looks only on the runtime class of context, not its superclasses, for a method
 * named var that takes one String. The builder's full text is passed to it, and the result must be
 * an Int or the cast throws ClassCastException.
 */
inline fun StringBuilder.appendAndVar(first: String, second: String, context: Any): Int {
    this.append(first).append(second)
    return context.javaClass.getDeclaredMethod("var", String::class.java).apply { isAccessible = true }.invoke(context, this.toString()) as Int
}

inline fun String.concatFragment(fragment: Fragment, suffix: String): String {
    return this + fragment + suffix
}

inline fun String.concatFile(file: File): String {
    return this + file
}

inline fun String.concatCharSequence(sequence: CharSequence): String {
    return this + sequence
}

inline fun String.concatClassName(type: Class<*>): String {
    return this + type
}

/**
 * Kotlin string concatenation writes a null value as "null".
 */
inline fun String.concatObject(value: Any?): String {
    return this + value
}

inline fun String.concatStrings(other: String): String {
    return this + other
}

inline fun String.concatStringsTriple(second: String, third: String): String {
    return this + second + third
}

inline fun String.appendMakeUrl(builder: StringBuilder): String {
    builder.append(UMLogUtils.makeUrl(this))
    return builder.toString()
}

inline fun String.appendEncodedText(builder: StringBuilder, suffix: String): String {
    // The receiver is passed through com.netease.nimlib.g.a.c.a before it is appended; the builder
    // keeps both additions after the call.
    builder.append(com.netease.nimlib.g.a.c.a(this))
    builder.append(suffix)
    return builder.toString()
}

inline fun StringBuilder.appendFloatString(value: Float, suffix: String): String {
    this.append(value)
    this.append(suffix)
    return this.toString()
}

/**
 * toUInt reinterprets other, so negative values wrap: 5u.addUnsignedInt(-1) adds 4294967295u and
 * yields 4u modulo 2^32.
 */
inline fun UInt.addUnsignedInt(other: Int): UInt {
    return (this + other.toUInt())
}

inline fun StringBuilder.appendIntChar(value: Int, suffix: Char): String {
    this.append(value)
    this.append(suffix)
    return this.toString()
}

inline fun StringBuilder.appendIntStringTail(value: Int, suffix: String): String {
    this.append(value)
    this.append(suffix)
    return this.toString()
}

/**
 * The functions above that the app calls, in the form it calls them: StringHelper.x(...).
 */
object StringHelper {
    @JvmStatic
    fun fileExists(path: String?) = path!!.fileExists()

    @JvmStatic
    fun createJsonObject(callBack: ProgressDialogCallBack<*>, paramName: String) = unnamed.createJsonObject(callBack, paramName)

    @JvmStatic
    fun appendPair(builder: StringBuilder, first: String, second: String) = builder.appendPair(first, second)

    @JvmStatic
    fun newBuilderWith(text: String) = unnamed.newBuilderWith(text)
}
