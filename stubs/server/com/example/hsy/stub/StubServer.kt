// Stand-in for the app's backend server (no real backend can be had): HTTP plumbing, file upload and the launcher.
package com.example.hsy.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** A business error: answered with HTTP 200 and {code, msg, data}. */
/** A business error, answered with HTTP 200 unless httpStatus says otherwise. */
internal class ApiError(val code: Int, msg: String, val data: Any? = null, val httpStatus: Int = 200) : Exception(msg)

/** Returned by a handler whose answer must carry no "data" key at all. */
internal object NoData

internal typealias Handler = (Req) -> Any?

/** One request: query parameters first, then keys of a JSON body. */
internal class Req(val query: Map<String, String>, val headers: Headers, val body: ByteArray) {
    val json: JsonObject by lazy {
        if (body.isEmpty()) JsonObject()
        else try { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject } catch (e: Exception) { throw ApiError(400, "请求参数格式不正确") }
    }

    /** A string or number value, trimmed; null when absent or blank. */
    fun str(key: String): String? {
        val raw = query[key] ?: json.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        return raw?.trim()?.ifEmpty { null }
    }

    fun int(key: String, default: Int? = null): Int =
        str(key)?.let { it.toIntOrNull() ?: throw ApiError(400, "参数 $key 不正确") } ?: default ?: throw ApiError(400, "缺少参数 $key")

    fun bearer(): String? = headers.getFirst("Authorization")?.trim()?.removePrefix("Bearer")?.trim()?.ifEmpty { null }
}

/** Slices [items] by pageNo/pageSize and answers {list,total,pageNo,pageSize}. */
internal fun <T> page(items: List<T>, req: Req, defaultSize: Int = 10): Map<String, Any> {
    val no = req.int("pageNo", 1).coerceAtLeast(1)
    val size = req.int("pageSize", defaultSize).coerceIn(1, 100)
    return mapOf("list" to items.drop((no - 1) * size).take(size), "total" to items.size, "pageNo" to no, "pageSize" to size)
}

data class SentSms(val mobile: String, val scene: Int, val code: String)

class StubServer(
    port: Int = 18080,
    private val dataFile: File = File("stubs/data/content.json"),
    accessTtlMillis: Long = 30 * 60_000L,
    refreshTtlMillis: Long = 7 * 24 * 3600_000L,
) {
    /** The bound port (the real one once started, also when 0 was asked for). */
    var port: Int = port
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port"

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val accounts = Accounts(accessTtlMillis, refreshTtlMillis)
    private var content: Content? = null
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private val uploads = HashMap<String, Pair<ByteArray, String>>()
    private val routes = HashMap<String, Handler>()

    /** The console SMS gateway: every code sent, oldest first. */
    val smsOutbox: List<SentSms> get() = synchronized(this) { accounts.outbox.toList() }
    fun lastCode(mobile: String, scene: Int): String? = smsOutbox.lastOrNull { it.mobile == mobile && it.scene == scene }?.code
    fun clickCount(infoId: Int): Int = synchronized(this) { content?.clicks?.get(infoId) ?: 0 }
    fun forwardCount(infoId: Int): Int = synchronized(this) { content?.forwards?.get(infoId) ?: 0 }
    fun currentViewerCount(roomId: Int): Int = synchronized(this) { content?.currentViewerCount(roomId) ?: 0 }

    fun start(): StubServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        port = s.address.port
        val c = try { Content(dataFile, baseUrl) } catch (e: Exception) { s.stop(0); throw e }
        content = c
        routes.clear()
        routes += accounts.routes() + c.routes() + ("POST infra/file/upload" to ::upload)
        pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        when {
            path.startsWith("/app-api/") -> api(ex, path.removePrefix("/app-api/").trimEnd('/'))
            path.startsWith("/files/") && ex.requestMethod == "GET" -> file(ex, path.removePrefix("/files/"))
            else -> send(ex, 404, "text/plain", "Not Found".toByteArray())
        }
    }

    private fun api(ex: HttpExchange, path: String) {
        val handler = routes["${ex.requestMethod} $path"]
            ?: return send(ex, if (routes.keys.any { it.endsWith(" $path") }) 405 else 404, "text/plain", "No route".toByteArray())
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val req = Req(query, ex.requestHeaders, ex.requestBody.readBytes())
        var status = 200
        val json = synchronized(this) {
            val answer: Map<String, Any?> = try {
                when (val data = handler(req)) {
                    NoData -> mapOf("code" to 0, "msg" to "")
                    else -> mapOf("code" to 0, "msg" to "", "data" to data)
                }
            } catch (e: ApiError) {
                status = e.httpStatus
                mapOf("code" to e.code, "msg" to e.message, "data" to e.data)
            } catch (e: Exception) {
                e.printStackTrace()
                mapOf("code" to 500, "msg" to "系统异常", "data" to null)
            }
            gson.toJson(answer)
        }
        send(ex, status, "application/json;charset=UTF-8", json.toByteArray())
    }

    /** POST infra/file/upload: multipart/form-data with a part named "file". */
    private fun upload(req: Req): String {
        val type = req.headers.getFirst("Content-Type").orEmpty()
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1)
            ?: throw ApiError(400, "请使用 multipart/form-data 上传")
        val part = multipart(req.body, boundary).firstOrNull { Regex("""\bname="file"""").containsMatchIn(it.first) }
            ?: throw ApiError(400, "请选择上传的文件")
        val fileName = Regex("filename=\"([^\"]*)\"").find(part.first)?.groupValues?.get(1).orEmpty()
        val ext = fileName.substringAfterLast('.', "").filter { it.isLetterOrDigit() }.take(8)
        val name = ByteArray(8).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) } + if (ext.isEmpty()) "" else ".$ext"
        val partType = Regex("(?i)content-type:\\s*([^\\r\\n]+)").find(part.first)?.groupValues?.get(1)?.trim()
        uploads[name] = part.second to (partType ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream")
        return "$baseUrl/files/$name"
    }

    /** Splits a multipart body into (part headers, part bytes). */
    private fun multipart(body: ByteArray, boundary: String): List<Pair<String, ByteArray>> {
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<Pair<String, ByteArray>>()
        var pos = indexOf(body, delim, 0)
        while (pos >= 0) {
            pos += delim.size
            if (pos + 2 > body.size || (body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) break
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), pos)
            if (headEnd < 0) break
            val next = indexOf(body, "\r\n".toByteArray() + delim, headEnd + 4)
            if (next < 0) break
            parts += String(body, pos, headEnd - pos, Charsets.UTF_8) to body.copyOfRange(headEnd + 4, next)
            pos = next + 2
        }
        return parts
    }

    private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..hay.size - needle.size) {
            for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    /** GET /files/<name>: uploads, else the placeholder media the content data points at. */
    private fun file(ex: HttpExchange, name: String) {
        val stored = synchronized(this) { uploads[name] }
        when {
            stored != null -> send(ex, 200, stored.second, stored.first)
            name == "placeholder.png" -> send(ex, 200, "image/png", png)
            name == "placeholder.html" -> send(ex, 200, "text/html;charset=UTF-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>外部文章</title></head><body><h1>外部文章</h1><p>这是桩服务器提供的外链页面。</p></body></html>".toByteArray())
            name == "sample.mp4" -> send(ex, 200, "video/mp4", mp4)
            name == "sample.m3u8" -> send(ex, 200, "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n$baseUrl/files/sample.mp4\n".toByteArray())
            else -> send(ex, 404, "text/plain", "Not Found".toByteArray())
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private companion object {
        /** A 64x36 grey PNG. */
        val png: ByteArray = ByteArrayOutputStream().also { out ->
            val img = BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 64) for (y in 0 until 36) img.setRGB(x, y, if ((x / 8 + y / 8) % 2 == 0) 0xC8C8C8 else 0xE0E0E0)
            ImageIO.write(img, "png", out)
        }.toByteArray()

        /** The smallest well-formed MP4: an ftyp box and a moov box holding only an mvhd (no tracks). */
        val mp4: ByteArray = run {
            fun box(type: String, body: ByteArray) = ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
            val mvhd = ByteBuffer.allocate(100).apply {
                putInt(0); putInt(0); putInt(0); putInt(1000); putInt(0); putInt(0x10000); putShort(0x100)
                position(position() + 10)
                intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000).forEach { putInt(it) }
                position(position() + 24); putInt(1)
            }.array()
            box("ftyp", "isom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isomiso2mp41".toByteArray()) + box("moov", box("mvhd", mvhd))
        }
    }
}

/** Starts the stub on args[0] (default 18080), with args[1] as the content file if given, and blocks. */
fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toIntOrNull() ?: 18080, args.getOrNull(1)?.let(::File) ?: File("stubs/data/content.json")).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Stub backend at ${server.baseUrl}/app-api/")
    Thread.currentThread().join()
}
